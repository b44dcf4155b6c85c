/*
 * Lists the current account's devices for the host activity's category, or shows a "no device"
 * text when no last device address is saved. The list is re-queried on every onResume, so changes
 * made on other screens show up on return. Tapping a row opens DeviceInfoFragment with flags taken
 * from the row position and list size; the add menu opens DeviceChoiceFragment in non-guide mode,
 * whose back press returns here.
 */
package com.bc.conmo.weigh.ui.common.fragment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.DeviceDataAdapter;
import com.bc.conmo.weigh.adapter.RecyclerAdapter;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.utils.Config;

import java.util.List;

public class DeviceListFragment extends BaseFragment
        <DeviceActivity> implements RecyclerAdapter.OnItemRecyclerClickListener {

    private TextView noDeviceText;
    private RecyclerView mRecyclerDevice;
    private DeviceDataAdapter mAdapter;

    private List<DeviceData> mDeviceList;
    private int mAccountId;
    /**
     * Read once in init; an empty string means no device has been chosen.
     */
    private String mLastAddress;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_list;
    }

    @Override
    protected void findViews(View view) {

        noDeviceText = view.findViewById(R.id.no_device);
        mRecyclerDevice = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView barTitle = view.findViewById(R.id.bar_title);
        barTitle.setText(R.string.device_list);
    }

    @Override
    protected void init(View view) {
        super.init(view);

        // -1 when no account is stored; passed straight to the device query.
        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);

        mLastAddress = mAppSharedPref.getString("LastDeviceAddress", "");

        mRecyclerDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerDevice.setItemAnimator(new DefaultItemAnimator());
        mRecyclerDevice.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mAdapter = new DeviceDataAdapter(getContext(), this);
        mRecyclerDevice.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running the query here, not in init, picks up devices added, renamed or deleted on the
        // screens this one replaces.
        refreshDeviceList();
    }

    private void refreshDeviceList() {

        // In the empty case the adapter gets no list and mDeviceList keeps its earlier value,
        // which is null on the first show.
        if (mLastAddress.isEmpty()) {
            noDeviceText.setVisibility(View.VISIBLE);

        } else {
            noDeviceText.setVisibility(View.INVISIBLE);
            // The query takes the last address and the host's category; onItemClick then treats
            // row 0 as the bound device.
            mDeviceList = mActivity.getDatabaseManager().queryDevices(mAccountId, mLastAddress, mActivity.getCategory());
            mAdapter.setDeviceList(mDeviceList);
        }
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View itemView, int position) {
        // Example: one device gives alone true and bind true; with two devices row 0 gives
        // false/true and row 1 gives false/false.
        mActivity.replaceNewFragment(DeviceInfoFragment
                .newInstance(mDeviceList.get(position), mAdapter.getItemCount() == 1, (position == 0)), "DeviceInfoFragment");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_add:
                // false marks the choice screen as non-guide, so its back press comes back to this
                // list rather than to the base class.
                mActivity.replaceNewFragment(DeviceChoiceFragment.newInstance(false), "DeviceChoiceFragment");
                break;
        }

        // The menu_add case swaps the fragment and still returns the base class result.
        return super.onOptionsItemSelected(item);
    }
}
