/*
 * Opens the user screen for the current category, either to set up a new user or to edit the
 * current one. Two boolean intent extras choose the mode: ExtraPersonal picks set versus edit, and
 * ExtraPersonalFirst is passed on to the set fragment. Both default to false, so an intent with no
 * extras opens the edit screen.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Bundle;

import com.bc.conmo.weigh.ui.baby.BabyUserModifyFragment;
import com.bc.conmo.weigh.ui.baby.BabyUserSetFragment;
import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.ui.fat.FatUserModifyFragment;
import com.bc.conmo.weigh.ui.fat.FatUserSetFragment;
import com.bc.conmo.weigh.utils.Config;

public class UserActivity extends BaseFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Missing extras read as false, so a plain intent edits the current user and is not
        // treated as a first setup.
        boolean isSet = getIntent().getBooleanExtra("ExtraPersonal", false);
        boolean isFirst = getIntent().getBooleanExtra("ExtraPersonalFirst", false);

        switchPersonalFragment(isSet, isFirst);
    }

    /**
     * 选择设置新用户或者编辑当前用户
     * @param isSet         true: 设置新用户；false: 编辑当前用户
     * @param isFirstUser   传给设置页面的首次设置标志
     */
    private void switchPersonalFragment(boolean isSet, boolean isFirstUser)
    {
        // isFirstUser matters only on the set path; the modify fragments are created without it.
        if (isSet)                          // 设置新用户
            switchPersonalSetFragment(isFirstUser);
        else                                // 编辑现有用户
            switchPersonalModifyFragment();
    }

    private void switchPersonalSetFragment(boolean isFirstUser)
    {
        // Category 0 gets the baby set fragment and 1 the fat one, each given the first-user flag;
        // other values show nothing.
        switch (mCategory)
        {
            case Config.TypeScaleBaby:
                replaceNewFragment(BabyUserSetFragment.newInstance(isFirstUser), "BabyUserSetFragment");
                break;
            case Config.TypeScaleFat:
                replaceNewFragment(FatUserSetFragment.newInstance(isFirstUser), "FatUserSetFragment");
                break;
            default:
                break;
        }
    }

    private void switchPersonalModifyFragment()
    {
        // Category 0 gets the baby modify fragment and 1 the fat one; other values add nothing.
        switch (mCategory)
        {
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabyUserModifyFragment(), "BabyUserModifyFragment");
                break;
            case Config.TypeScaleFat:
                replaceNewFragment(new FatUserModifyFragment(), "FatUserModifyFragment");
                break;
            default:
                break;
        }
    }
}
