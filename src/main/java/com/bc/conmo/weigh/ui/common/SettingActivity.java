/*
 * Settings menu that opens other screens. It sets up the toolbar and title and shows the target
 * weight row only for category 1. It then sends each row's click through settingClick, which drops
 * fast repeat taps and starts the activity for that row's view id. The opened activities read no
 * extras from here, except the device screen.
 */
package com.bc.conmo.weigh.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.ui.base.BaseThemeActivity;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.lib.utils.ButtonUtils;

public class SettingActivity extends BaseThemeActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        TextView titleBar = (TextView) findViewById(R.id.bar_title);
        titleBar.setText(R.string.system_setting);

        LinearLayout targetWeight = (LinearLayout) findViewById(R.id.target_weight);
        // Target weight applies only to category 1, so the row is hidden for every other category.
        if(mCategory != Config.TypeScaleFat){
            targetWeight.setVisibility(View.GONE);
        }else{
            targetWeight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Public with a single View parameter, the signature Android needs for a handler named in a
     * layout onClick attribute; no listener is set here.
     */
    public void settingClick(View view)
    {
        final int id = view.getId();
        // Fast repeat taps are filtered per view id, so a double tap opens the target screen only
        // once.
        if (ButtonUtils.isFastDoubleClick(id))
            return;

        // Ids with no case fall through to default and do nothing.
        switch (id)
        {
            case R.id.user_manager:
                startUserManager();
                break;
            case R.id.device_manager:
                startDeviceManager();
                break;
            case R.id.app_color:
                startAppColor();
                break;
            case R.id.target_weight:
                startTarget();
                break;
            case R.id.unit_choose:
                startUnitSet();
                break;
            case R.id.language_choose:
                startLanguage();
                break;
            case R.id.about:
                startAbout();
                break;
            default:
                break;
        }
    }

    // 个人管理系列 {

    /**
     * 当前使用用户信息编辑
     * {@link UserActivity#switchPersonalModifyFragment()}
     */
    private void startPersonalModify()
    {
        // Opens UserActivity with no extras, so ExtraPersonal reads false there and the current
        // user's edit screen is shown.
        startActivity(new Intent(this, UserActivity.class));
    }

    /**
     * 用户管理
     * {@link UserManagerActivity#switchUserManagerFragment()}
     */
    private void startUserManager()
    {
        startActivity(new Intent(this, UserManagerActivity.class));
    }

    // 个人管理系列 }

    // 设备管理系列 {

    /**
     * 设备管理->设置设备
     */
    private void startDeviceManager()
    {
        Intent intent = new Intent(this, DeviceActivity.class);
        // The string under ExtraDevice is a fragment name, given so the device screen can show its
        // list page.
        intent.putExtra("ExtraDevice", "DeviceListFragment");
        startActivity(intent);
    }

    // 设备管理系列 }

    private void startAppColor()
    {
        startActivity(new Intent(this, AppColorActivity.class));
    }

    private void startTarget()
    {
        // TargetActivity always shows the fat target fragment, which fits the row being visible
        // only for category 1.
        startActivity(new Intent(this, TargetActivity.class));
    }

    private void startUnitSet()
    {
        startActivity(new Intent(this, UnitSetActivity.class));
    }

    private void startLanguage()
    {
        // LanguageActivity saves and applies the change itself, so nothing comes back here.
        startActivity(new Intent(this, LanguageActivity.class));
    }

    private void startAbout()
    {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
