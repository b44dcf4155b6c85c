/*
 * Creates a new baby user. newInstance records whether this is the first user. In that case the
 * toolbar shows no back arrow, back presses never pop the fragment, and finishing goes to the
 * scale screen through startScale. finishedEdit builds a BabyUserData from mAccountId and
 * mDefaultId only when a nickname and a birth date are present, and then calls saveUser.
 * saveUserLocal inserts the user, makes it AppManager's baby user, and advances the per-scale
 * default id in shared preferences, so the next new baby gets a different id.
 */
package com.bc.conmo.weigh.ui.baby;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.ui.base.fragment.BaseUserFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 宝宝设置新用户界面
 */
public class BabyUserSetFragment extends BaseUserFragment<BabyUserData> {

    /**
     * initToolbar reads the flag back under "ExtraFirst" and expects arguments to exist, so this
     * fragment should be created through this method.
     */
    public static BabyUserSetFragment newInstance(boolean firstAdd) {
        BabyUserSetFragment fragment = new BabyUserSetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ExtraFirst", firstAdd);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_set_baby;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        mButtonEdit = (Button) view.findViewById(R.id.edit_finish);

        // Index 0 is male and index 1 is female; init marks male as selected.
        genderGroup = new ImageButton[2];
        genderGroup[0] = (ImageButton) view.findViewById(R.id.group_male);
        genderGroup[1] = (ImageButton) view.findViewById(R.id.group_female);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        mBarTitle.setText(R.string.personal_set);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // firstAdd is assigned only here, so onBackPressed and over depend on initToolbar having
        // run.
        firstAdd = getArguments().getBoolean("ExtraFirst");
        if (firstAdd) {
            //第一次设置不需要返回键
            toolbar.setNavigationIcon(null);
        } else {
            //非第一次设置，返回键回到上一界面
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void init(View view) {
        super.init(view);

        switchImageButtonResByAppTheme();

        mButtonEdit.setOnClickListener(this);

        genderGroup[0].setOnClickListener(mGenderClick);
        genderGroup[1].setOnClickListener(mGenderClick);
        // Only the visual selection is set here; the gender field itself is not assigned.
        genderGroup[0].setSelected(true);

        //初始化宝宝日期范围
        initBabyDateRange();

        //初始化用户头像
        refreshIcon();
        //初始化用户昵称
        refreshNickname();
        //初始化用户的出生日期
        refreshBirth();
    }

    @Override
    public boolean onBackPressed() {
        boolean consumed;

        // On first setup a back press never leaves: it goes to the scale screen once a user has
        // been created, and otherwise it is simply consumed.
        if (firstAdd) {
            if (mUserData != null) {
                startScale();
            }

            consumed = true;
        } else {
            consumed = super.onBackPressed();
        }

        return consumed;
    }

    @Override
    protected void finishedEdit() {
        nickname = mNicknameEdit.getText().toString().trim();

        // A blank nickname after trimming, or a missing birth date, stops the save silently with
        // no message.
        if (TextUtils.isEmpty(nickname) || birth == null) {
            return;
        }

        // The new user takes mDefaultId as its id. For example, with mDefaultId at 3, the user
        // gets id 3 and saveUserLocal stores DefaultId 4, leaving mDefaultId at 4.
        mUserData = new BabyUserData(mAccountId, mDefaultId);

        saveUser();
        finishedAppGuide();
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setGender(gender);
        mUserData.setNickname(nickname);
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));

        mActivity.getDatabaseManager().insertBabyUser(mUserData);
        mActivity.getAppManager().setBabyUser(mUserData);

        //更新宝宝用户默认Id值，记录最新默认用户
        mAppSharedPref.edit()
                .putInt(mActivity.getScale().concat("LastUser"), mUserData.getUserId())
                .putInt(mActivity.getScale().concat("DefaultId"), ++mDefaultId)
                .apply();
    }

    @Override
    protected void over() {
        // over is reached after a successful save; on first setup it leaves directly for the scale
        // screen.
        if (firstAdd) {
            //直接跳转测量界面
            startScale();
        } else {
            //返回上一界面
            mActivity.onBackPressed();
        }
    }

}
