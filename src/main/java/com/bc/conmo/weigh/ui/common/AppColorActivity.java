/*
 * Lets the user pick one of seven app colour themes, with a check mark beside the active one. A
 * tap stores the chosen style id in shared preferences under mScale followed by "AppTheme". The
 * screen then restarts itself with its own intent. The check mark and the stored id both come from
 * mLastAppThemeId, which the base activity holds.
 */
package com.bc.conmo.weigh.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.ui.base.BaseThemeActivity;
import com.norrilor.lib.utils.ButtonUtils;

public class AppColorActivity extends BaseThemeActivity {

    /**
     * The check-mark view that is currently visible, so it can be hidden when another colour is
     * chosen.
     */
    private View lastCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_color);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.app_color);
        lastCheck = findViewById(switchViewIdByThemeId());
        lastCheck.setVisibility(View.VISIBLE);
    }

    public void colorClick(View v) {
        // Repeated fast taps on the same view are ignored, so a single choice cannot trigger more
        // than one restart.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        // The old id is kept so that tapping the already active colour, or a view not in the
        // switch, changes nothing and skips the restart.
        int lastThemeId = mLastAppThemeId;
        switch (v.getId()) {
            case R.id.app_color_orange:
                mLastAppThemeId = R.style.AppOrangeTheme;
                break;

            case R.id.app_color_green:
                mLastAppThemeId = R.style.AppGreenTheme;
                break;

            case R.id.app_color_yellow:
                mLastAppThemeId = R.style.AppYellowTheme;
                break;

            case R.id.app_color_blue:
                mLastAppThemeId = R.style.AppBlueTheme;
                break;

            case R.id.app_color_black:
                mLastAppThemeId = R.style.AppBlackTheme;
                break;

            case R.id.app_color_coffee:
                mLastAppThemeId = R.style.AppCoffeeTheme;
                break;

            case R.id.app_color_pink:
                mLastAppThemeId = R.style.AppPinkTheme;
                break;
        }

        if (lastThemeId != mLastAppThemeId) {
            mAppSharedPref.edit().putInt(mScale.concat("AppTheme"), mLastAppThemeId).apply();

            View check = findViewById(switchViewIdByThemeId());
            lastCheck.setVisibility(View.INVISIBLE);
            lastCheck = check;
            lastCheck.setVisibility(View.VISIBLE);

            // Finishing and restarting with the same intent rebuilds the screen. The check-mark
            // swap above is visible only until that restart happens.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    private int switchViewIdByThemeId() {
        // Any theme id not listed below falls back to the blue check mark.
        int viewId = R.id.check_blue;
        switch (mLastAppThemeId) {
            case R.style.AppOrangeTheme:
                viewId = R.id.check_orange;
                break;

            case R.style.AppGreenTheme:
                viewId = R.id.check_green;
                break;

            case R.style.AppYellowTheme:
                viewId = R.id.check_yellow;
                break;

            case R.style.AppBlueTheme:
                viewId = R.id.check_blue;
                break;

            case R.style.AppBlackTheme:
                viewId = R.id.check_black;
                break;

            case R.style.AppCoffeeTheme:
                viewId = R.id.check_coffee;
                break;

            case R.style.AppPinkTheme:
                viewId = R.id.check_pink;
                break;
        }
        return viewId;
    }
}
