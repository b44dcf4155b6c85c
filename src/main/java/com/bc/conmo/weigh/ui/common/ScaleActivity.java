/*
 * Hosts the scale screen for the current category and keeps the Bluetooth LE service bound for as
 * long as the activity lives.
 */
package com.bc.conmo.weigh.ui.common;

import android.content.ServiceConnection;
import android.os.Bundle;

import com.bc.conmo.weigh.agreement.AppAgreementCompat;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.ui.baby.BabyScaleFragment;
import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.ui.fat.FatScaleCompatFragment;
import com.bc.conmo.weigh.ui.fat.FatScaleFragment;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.bluetooth.helper.BluetoothLeHelper;

public class ScaleActivity extends BaseFragmentActivity
{
    private ServiceConnection mConn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The connection kept here is handed back on unbind in onDestroy, so the two calls must
        // stay paired.
        mConn = BluetoothLeHelper.bindBlueLeService(this);
    }

    @Override
    protected void onResume()
    {
        // The fragment is replaced with a new instance on every resume, so returning to this
        // screen always starts a fresh scale fragment. This happens before super.onResume.
        switchScaleFragment();
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        BluetoothLeHelper.unbindBlueLeService(this, mConn);
        super.onDestroy();
    }

    private void switchScaleFragment()
    {
        // Category 0 gets the baby scale and 1 the fat fragment under the tag FatScaleFragment:
        // the LeYi radio scale (company 1, type 255) FatScaleFragment, any other the compat one;
        // other values add nothing.
        switch (mCategory)
        {
            case Config.TypeScaleBaby:
                replaceNewFragment(new BabyScaleFragment(), "BabyScaleFragment");
                break;
            case Config.TypeScaleFat:
                DeviceData d = getAppManager().getDevice();
                replaceNewFragment(d != null && d.getCompanyCode() == AppAgreementCompat.Company_LeYi && d.getCategory() == Config.TypeScaleFat && d.getType() == 255
                        ? new FatScaleFragment() : new FatScaleCompatFragment(), "FatScaleFragment");
                break;
            default:
                break;
        }
    }
}
