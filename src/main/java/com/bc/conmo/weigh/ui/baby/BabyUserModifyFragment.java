/*
 * Edits the current baby's profile. init copies the nickname, icon, birth date and gender from
 * AppManager's baby user into the base class's edit fields, sets the allowed date range, and
 * refreshes each view. Confirming reads the trimmed nickname and calls saveUser. saveUserLocal
 * writes the fields back into that same BabyUserData object, updates its database row and stores
 * it in AppManager, and over then leaves the screen. While changedButNotSave is set, back presses
 * show a dialog instead of leaving.
 */
package com.bc.conmo.weigh.ui.baby;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.ui.base.fragment.BaseUserFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 宝宝用户修改界面
 */
public class BabyUserModifyFragment extends BaseUserFragment<BabyUserData> {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_modify_baby;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        mGenderText = (TextView) view.findViewById(R.id.edit_gender);
        mButtonModify = (Button) view.findViewById(R.id.modify_confirm);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        mBarTitle.setText(R.string.personal_modify);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar title is blanked because the visible title is shown in mBarTitle.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        //默认显示返回箭头
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void init(View view) {
        super.init(view);

        switchIconBackByAppTheme();
        mGenderText.setOnClickListener(this);
        mButtonModify.setBackground(getButtonBack());
        mButtonModify.setOnClickListener(this);

        mUserData = mActivity.getAppManager().getBabyUser();
        // When there is no current baby, the edit fields keep the values the base class gave them.
        if (mUserData != null) {
            nickname = mUserData.getNickname();
            iconUri = mUserData.getIconUri();
            birth = mUserData.getBirthCalendar();
            gender = mUserData.getGender();
        }

        initBabyDateRange();

        //设置用户头像
        refreshIcon();
        //设置用户昵称
        refreshNickname();
        //初始化用户的出生日期
        refreshBirth();
        //初始化性别
        refreshGender();
    }

    @Override
    public boolean onBackPressed() {
        // With unsaved changes the dialog is shown and the back press is consumed; otherwise the
        // base class decides.
        if (changedButNotSave) {
            dialogChangedNotSave();
        } else {
            return super.onBackPressed();
        }

        return true;
    }

    @Override
    protected void confirmedModify() {
        // The flag is cleared before saving, so a later back press is not held by the
        // unsaved-changes dialog.
        changedButNotSave = false;

        //获得输入的昵称
        nickname = mNicknameEdit.getText().toString().trim();
        saveUser();
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setNickname(nickname);
        mUserData.setGender(gender);
        // Birth is stored as a yyyy/MM/dd string formatted with the default locale, so birth must
        // be non-null here.
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));

        mActivity.getDatabaseManager().updateBabyUser(mUserData);
        // The same object that was just updated in the database becomes AppManager's current baby.
        mActivity.getAppManager().setBabyUser(mUserData);
    }

    @Override
    protected void over() {
        //结束用户修改
        mActivity.onBackPressed();
    }

}
