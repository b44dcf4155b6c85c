/*
 * Collects a new fat-scale user's nickname, icon, gender, birth date and height, then inserts it.
 * newInstance stores a first-time flag that initToolbar reads into firstAdd. On a first add there
 * is no back arrow, back presses are consumed, and finishing leads to startScale instead of
 * popping the screen. finishedEdit checks the inputs, builds a new FatUserData with the account
 * and next default id, and calls saveUser. saveUserLocal fills and inserts the user, makes it the
 * current fat user and records the last user and next id in shared preferences.
 */
package com.bc.conmo.weigh.ui.fat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.ui.base.fragment.BaseUserFragment;
import com.bc.conmo.weigh.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 添加修改体脂秤用户信息和头像UI
 */
public class FatUserSetFragment extends BaseUserFragment<FatUserData> {

    /**
     * first is true when the screen opens with no user yet; initToolbar reads it back under the
     * same "ExtraFirst" key.
     */
    public static FatUserSetFragment newInstance(boolean first) {
        FatUserSetFragment userSet = new FatUserSetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ExtraFirst", first);
        userSet.setArguments(bundle);
        return userSet;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_set_fat;
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        mHeightText = (TextView) parentView.findViewById(R.id.edit_height);
        mButtonEdit = (Button) parentView.findViewById(R.id.edit_finish);
        // Index 0 is the male button and index 1 the female one; both share mGenderClick.
        genderGroup = new ImageButton[2];
        genderGroup[0] = (ImageButton) parentView.findViewById(R.id.group_male);
        genderGroup[1] = (ImageButton) parentView.findViewById(R.id.group_female);
    }

    @Override
    protected void initToolbar(View parentView) {
        super.initToolbar(parentView);
        mBarTitle.setText(R.string.personal_set);
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // firstAdd is set only here, so initToolbar must run before onBackPressed or over rely on
        // it.
        firstAdd = getArguments().getBoolean("ExtraFirst");
        if (firstAdd) {
            // Removing the navigation icon leaves no toolbar way out during the first add.
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void init(View parentView) {
        super.init(parentView);
        switchImageButtonResByAppTheme();
        mHeightText.setOnClickListener(this);
        mButtonEdit.setOnClickListener(this);
        genderGroup[0].setOnClickListener(mGenderClick);// 性别
        genderGroup[1].setOnClickListener(mGenderClick);
        // Male is shown selected at start.
        genderGroup[0].setSelected(true);
        initFatDateRange();// 初始化日期范围选择器
        initHeightRange(0);// 初始化身高范围选择器
        // 头像
        refreshIcon();
        refreshNickname();
        refreshHeight();
        refreshBirth();
    }

    @Override
    public boolean onBackPressed() {
        // On a first add, back is always consumed. It moves on to startScale only once a user has
        // been created; before that it does nothing.
        if (firstAdd) {
            if (mUserData != null) {
                startScale();
            }
        } else {
            return super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void finishedEdit() {
        nickname = mNicknameEdit.getText().toString().trim();
        // All three inputs are required: a non-empty trimmed nickname, a height other than 0 and a
        // chosen birth date. If any is missing the method returns without saving and without a
        // message.
        if (!TextUtils.isEmpty(nickname) && height != 0 && birth != null) {
            // The new user takes the current mDefaultId; saveUserLocal then stores that value plus
            // one for the next user.
            mUserData = new FatUserData(mAccountId, mDefaultId);
            saveUser();
            finishedAppGuide();
        }
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setGender(gender);
        mUserData.setNickname(nickname);
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));
        mUserData.setHeight(height);
        mActivity.getDatabaseManager().insertFatUser(mUserData);
        mActivity.getAppManager().setFatUser(mUserData);
        // Keys are the scale string followed by the constant, e.g. a scale of "Fat" gives
        // "FatLastUser" and "FatDefaultId". The pre-increment also advances the field itself, so a
        // later add in the same fragment gets the new id.
        mAppSharedPref.edit()
                .putInt(mActivity.getScale().concat(Constants.LastUser), mUserData.getUserId())
                .putInt(mActivity.getScale().concat(Constants.DefaultId), ++mDefaultId).apply();
    }

    @Override
    protected void over() {
        // A first add moves on to the scale screen; otherwise the screen is left through the
        // activity's back handling.
        if (firstAdd) {
            startScale();
        } else {
            mActivity.onBackPressed();
        }
    }

}
