/*
 * Shows the user management list for the current category: baby for 0, fat for 1.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bc.conmo.weigh.ui.baby.BabyUserManagerFragment;
import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.ui.fat.FatUserManagerFragment;
import com.bc.conmo.weigh.utils.Config;

public class UserManagerActivity extends BaseFragmentActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        switchUserManagerFragment();
    }

    private void switchUserManagerFragment()
    {
        // mCategory comes from the base activity; any value other than 0 or 1 leaves the screen
        // with no fragment.
        switch (mCategory)
        {
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabyUserManagerFragment(), "BabyUserManagerFragment");
                break;
            case Config.TypeScaleFat:
                replaceNewFragment(new FatUserManagerFragment(), "FatUserManagerFragment");
                break;
            default:
                break;
        }
    }

}
