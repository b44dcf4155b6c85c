/*
 * Hosts the record screens. It first resets the shared selected date to now. If the launching
 * intent sets EXTRA_BOOL, it shows the parameters of the current fat user's latest weight record.
 * Otherwise it shows the record chart for the current category.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Bundle;

import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.ui.baby.BabyRecordChartFragment;
import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.ui.fat.FatRecordChartFragment;
import com.bc.conmo.weigh.ui.fat.FatRecordParamFragment;
import com.bc.conmo.weigh.utils.Config;

import java.util.Calendar;
import java.util.Date;

public class RecordActivity extends BaseFragmentActivity
{
    /**
     * The field is public and static, so every instance shares it and each onCreate overwrites it
     * with the current time.
     */
    public static Date sSelectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sSelectedDate = Calendar.getInstance().getTime();

        boolean saveRecord = getIntent().getBooleanExtra("EXTRA_BOOL", false);
        // This branch ignores mCategory. It looks up the newest fat weight for the account and
        // user of AppManager's fat user and opens the param fragment with 1 as its second
        // argument.
        if (saveRecord)
        {
            // 显示当前用户最近一次的体重记录参数
            replaceNewFragment(FatRecordParamFragment.newInstance(
                    mDb.queryLastFatWeight(AppManager.getInstance().getFatUser().getAccountId(),
                            AppManager.getInstance().getFatUser().getUserId()), 1),
                    "TagFatRecordParam");
        }
        else
            switchRecordFragment();
    }

    private void switchRecordFragment()
    {
        // Category 0 gets the baby chart and 1 the fat chart; any other value shows nothing.
        switch (mCategory)
        {
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabyRecordChartFragment(), "BabyRecordChartFragment");
                break;
            case Config.TypeScaleFat:
                replaceNewFragment(new FatRecordChartFragment(), "FatRecordChartFragment");
                break;
            default:
                break;
        }
    }
}
