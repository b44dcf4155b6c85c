/*
 * Lets the user edit the fat-scale user the app manager already holds, using the fields and
 * helpers inherited from BaseUserFragment. findViews binds the height, gender and confirm views,
 * initToolbar sets the title and back arrow, and init copies the stored user into the shared edit
 * fields before drawing them. While edits are unsaved, onBackPressed shows a dialog instead of
 * leaving. confirmedModify calls saveUser; saveUserLocal writes the fields back into the same
 * FatUserData, updates its database row and stores it again in the app manager.
 */
package com.bc.conmo.weigh.ui.fat;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.ui.base.fragment.BaseUserFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 修改体脂秤数据用户信息和头像UI
 */
public class FatUserModifyFragment extends BaseUserFragment<FatUserData> {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_modify_fat;
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        mHeightText = (TextView) parentView.findViewById(R.id.edit_height);
        mGenderText = (TextView) parentView.findViewById(R.id.edit_gender);
        mButtonModify = (Button) parentView.findViewById(R.id.modify_confirm);
    }

    @Override
    protected void initToolbar(View parentView) {
        super.initToolbar(parentView);
        mBarTitle.setText(R.string.personal_modify);
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void init(View parentView) {
        super.init(parentView);
        switchIconBackByAppTheme();
        mHeightText.setOnClickListener(this);
        mGenderText.setOnClickListener(this);
        mButtonModify.setBackground(getButtonBack());
        mButtonModify.setOnClickListener(this);
        // The user may be null; the edit fields then keep whatever values the base class gave
        // them, and saveUserLocal would have no object to write into.
        mUserData = mActivity.getAppManager().getFatUser();
        if (mUserData != null) {
            nickname = mUserData.getNickname();
            iconUri = mUserData.getIconUri();
            birth = mUserData.getBirthCalendar();
            // Height is read as a float and cast, so the fraction is dropped, e.g. 170.6 becomes
            // 170.
            height = (int) mUserData.getHeight();
            gender = mUserData.getGender();
        }
        initFatDateRange();// 初始化日期范围选择器
        // The height range gets the loaded height, unlike the add screen, which passes 0.
        initHeightRange(height);// 初始化身高范围选择器
        // 头像
        refreshIcon();
        refreshNickname();
        refreshHeight();
        refreshBirth();
        refreshGender();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the fragment stays until the dialog is
        // answered.
        if (changedButNotSave) {
            dialogChangedNotSave();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected void confirmedModify() {
        // The flag is cleared before saving so that onBackPressed stops intercepting with the
        // unsaved-changes dialog.
        changedButNotSave = false;
        // The nickname is read from the edit box only on confirm and is trimmed of surrounding
        // spaces.
        nickname = mNicknameEdit.getText().toString().trim();
        saveUser();
    }

    @Override
    protected void saveUserLocal() {
        mUserData.setIconUri(iconUri);
        mUserData.setNickname(nickname);
        mUserData.setGender(gender);
        mUserData.setHeight(height);
        // birth must be non-null here; it is stored as text such as 1990/05/07.
        mUserData.setBirth(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(birth.getTime()));
        // The existing row is updated (not inserted), and the app manager then keeps the same
        // edited object as its current fat user.
        mActivity.getDatabaseManager().updateFatUser(mUserData);
        mActivity.getAppManager().setFatUser(mUserData);
    }

    @Override
    protected void over() {
        mActivity.onBackPressed();
    }

}
