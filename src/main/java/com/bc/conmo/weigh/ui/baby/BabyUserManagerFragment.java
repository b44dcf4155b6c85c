/*
 * Backs the base user-manager screen with baby users. initUser takes the current baby from
 * AppManager and queries the account's other babies. Switching users stores the chosen one in
 * AppManager and in shared preferences, and deleting a user removes both the user row and that
 * user's data.
 */
package com.bc.conmo.weigh.ui.baby;

import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.ui.base.fragment.BaseUserManagerFragment;
import com.norrilor.lib.log.Logger;

/**
 * 其他宝宝用户管理界面
 */
public class BabyUserManagerFragment extends BaseUserManagerFragment<BabyUserData> {

    @Override
    protected void initUser() {
        //初始化用户纪录
        mUser = AppManager.getInstance().getBabyUser();
        //获得其他用户
        mOtherUsers = mActivity.getDatabaseManager().queryBabyUsers(mUser.getAccountId(), mUser.getUserId());
        Logger.d("User - " +
                mUser +
                ", Other Users - " +
                mOtherUsers);
    }

    @Override
    protected void notifyUserChanged(BabyUserData user) {
        //保存用户纪录
        AppManager.getInstance().setBabyUser(user);

        mUser = user;
        refreshCurrentUser();

        //记录最新默认用户
        mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), user.getUserId()).apply();
    }

    @Override
    protected void deleteUserLocal(BabyUserData user) {
        // The user row is deleted first and then that user's records, both keyed by account id and
        // user id.
        mActivity.getDatabaseManager().deleteBabyUser(user.getAccountId(), user.getUserId());
        mActivity.getDatabaseManager().deleteBabyDataByUser(user.getAccountId(), user.getUserId());
    }

}
