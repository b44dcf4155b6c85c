/*
 * Lets the user pick a scale kind from four cards. The fat and baby cards move the host
 * DeviceActivity to DeviceRecognitionFragment with that category; luggage and kitchen only show a
 * toast. Back handling depends on the guide flag passed to newInstance: in guide mode the base
 * class decides, otherwise the list of devices is shown again. Build it only through newInstance,
 * because onBackPressed reads the arguments bundle without a null check.
 */
package com.bc.conmo.weigh.ui.common.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.lib.utils.ButtonUtils;

public class DeviceChoiceFragment extends BaseFragment<DeviceActivity> implements View.OnClickListener {

    /**
     * Bundle key for the guide flag; written by newInstance and read back in onBackPressed.
     */
    private static final String ArgsGuide = "ArgsGuide";

    public static DeviceChoiceFragment newInstance(boolean isGuide) {

        DeviceChoiceFragment fragment = new DeviceChoiceFragment();

        Bundle args = new Bundle();
        args.putBoolean(ArgsGuide, isGuide);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_choice;
    }

    @Override
    protected void findViews(View view) {
        // All four cards share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.card_fat).setOnClickListener(this);
        view.findViewById(R.id.card_baby).setOnClickListener(this);
        view.findViewById(R.id.card_luggage).setOnClickListener(this);
        view.findViewById(R.id.card_kitchen).setOnClickListener(this);
    }

    @Override
    protected void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; the visible heading comes from bar_title, set at the
        // end of this method.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon goes through the activity's back handling, the same path as
                // the hardware back key.
                getActivity().onBackPressed();
            }
        });

        TextView barTitle = view.findViewById(R.id.bar_title);
        barTitle.setText(R.string.choose_device);
    }

    @Override
    protected void init(View view) {
        super.init(view);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        // If ButtonUtils.isFastDoubleClick reports a rapid repeat for this id, the tap is dropped,
        // so a double tap does not replace the fragment twice.
        if (ButtonUtils.isFastDoubleClick(id)) return;

        // category 1 is the fat scale, 0 the baby scale
        switch (id) {
            case R.id.card_fat:{
                mActivity.replaceNewFragment(DeviceRecognitionFragment.newInstance(Config.TypeScaleFat), "DeviceRecognitionFragment");
            } break;

            case R.id.card_baby:{
                mActivity.replaceNewFragment(DeviceRecognitionFragment.newInstance(Config.TypeScaleBaby), "DeviceRecognitionFragment");
            } break;

            case R.id.card_luggage:{
                toastMessage(getString(R.string.not_available));
            } break;

            case R.id.card_kitchen:{
                toastMessage(getString(R.string.not_available));
            } break;
        }

    }

    @Override
    public boolean onBackPressed() {

        // Stays true in the non-guide branch, so the press is reported as handled once the list
        // fragment has been swapped in.
        boolean handled = true;

        if (getArguments().getBoolean(ArgsGuide)) {

            handled = super.onBackPressed();

        } else {

            mActivity.replaceNewFragment(new DeviceListFragment(), "DeviceListFragment");
        }

        return handled;
    }

}
