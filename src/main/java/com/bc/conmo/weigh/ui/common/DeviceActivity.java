/*
 * Hosts one device fragment chosen by the "ExtraDevice" string extra. A null or empty extra falls
 * back to the list tag.
 */
package com.bc.conmo.weigh.ui.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.ui.common.fragment.DeviceChoiceFragment;
import com.bc.conmo.weigh.ui.common.fragment.DeviceListFragment;

/**
 * 根据传入的标签显示 DeviceListFragment（默认）或 DeviceChoiceFragment
 */
public class DeviceActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String deviceString = getIntent().getStringExtra("ExtraDevice");
        if (TextUtils.isEmpty(deviceString)) {
            deviceString = "DeviceListFragment";
        }
        switchDeviceFragment(deviceString);
    }

    private void switchDeviceFragment(String deviceString) {
        // A tag that matches neither case places no fragment, and the activity stays empty.
        switch (deviceString) {
            case "DeviceListFragment":
                replaceNewFragment(new DeviceListFragment(), deviceString);
                break;

            case "DeviceChoiceFragment":
                replaceNewFragment(DeviceChoiceFragment.newInstance(true), deviceString);
                break;
        }
    }
}
