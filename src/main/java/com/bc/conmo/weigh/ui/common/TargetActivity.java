/*
 * Shows the fat target fragment as this screen's only content, whatever the category.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Bundle;

import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.ui.fat.FatTargetFragment;

public class TargetActivity extends BaseFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        replaceNewFragment(new FatTargetFragment(), "FatTargetFragment");
    }

}
