/*
 * Chooses the measuring screen for the current category before any content is shown: category 0
 * gets the baby measure fragment and category 1 the fat measure fragment. The window feature for
 * content transitions is requested before the base class is created.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.bc.conmo.weigh.ui.baby.BabyMeasureFragment;
import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.ui.fat.FatMeasureFragment;
import com.bc.conmo.weigh.utils.Config;

public class MeasureActivity extends BaseFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The check is strictly greater than LOLLIPOP, so API 21 itself does not request the
        // transitions feature.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);     // 必须在 super 之前
        super.onCreate(savedInstanceState);

        switchMeasureFragment();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void switchMeasureFragment()
    {
        // mCategory comes from the base activity. Values other than 0 or 1 add no fragment and
        // leave the container empty.
        switch (mCategory)
        {
            case Config.TypeScaleBaby:
                replaceNewFragment(BabyMeasureFragment.newInstance(),  "BabyMeasureFragment");
                break;
            case Config.TypeScaleFat:
                replaceNewFragment(FatMeasureFragment.newInstance(), "FatMeasureFragment");
                break;
            default:
                break;
        }
    }
}
