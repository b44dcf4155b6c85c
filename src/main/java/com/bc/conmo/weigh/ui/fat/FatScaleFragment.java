/*
 * Runs the body-fat scale's main screen: the current user, their target weight, the last saved
 * measurement split into parameter rows, and a navigation drawer. Each onResume picks a mode from
 * the stored device. For a LeYi radio scale (see isLeYiRadio) it hides the FAB and either enables
 * Bluetooth or starts a repeating LE scan. Advertisements from that device go to
 * LeYiRadioAgreement, which answers through radioHandler. There, locked results are saved as a
 * FatWeightData row and shown again through displayLastWeightData, the same path used after a user
 * switch. onPause stops scanning and drops pending handler callbacks so the scan cycle does not
 * restart.
 */
package com.bc.conmo.weigh.ui.fat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.FatParamAdapter;
import com.bc.conmo.weigh.adapter.RecyclerAdapter;
import com.bc.conmo.weigh.adapter.UserRecyclerAdapter;
import com.bc.conmo.weigh.agreement.AppAgreementCompat;
import com.bc.conmo.weigh.agreement.LeYiRadioAgreement;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.ui.base.fragment.BaseScaleFragment;
import com.bc.conmo.weigh.ui.common.RecordActivity;
import com.bc.conmo.weigh.ui.dialog.FatParamEstimateDialogFragment;
import com.bc.conmo.weigh.utils.AppKeys;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.scale.JiaYuSx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class FatScaleFragment extends BaseScaleFragment<FatUserData, FatWeightData>
        implements View.OnClickListener, RecyclerAdapter.OnItemRecyclerClickListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Guide keys must be filled in before super.onViewCreated, which sets up the guide tour
        // that walks this queue; the FAB step is left out when no FAB is shown.
        if (!isLeYiRadio(AppManager.getInstance().getDevice())) {
            mGuideKeys.add(GuideKey.Fab);
        }
        mGuideKeys.add(GuideKey.Target);
        mGuideKeys.add(GuideKey.Record);
        mGuideKeys.add(GuideKey.User);
        mGuideKeys.add(GuideKey.Drawer);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_scale_fat;
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mTargetWeight = (TextView) v.findViewById(R.id.user_target);
    }

    @Override
    protected void init(View v) {
        super.init(v);
        initOthers();
        input = (ImageView) v.findViewById(R.id.input);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RecordActivity with EXTRA_BOOL set to true; this button is only visible
                // while a last measurement exists (see displayLastWeightData).
                Intent intent = new Intent(getActivity(), RecordActivity.class);
                intent.putExtra("EXTRA_BOOL", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Default four-row drawer; array positions must match cases 0 to 3 of mDrawerClick.
     */
    private int[] navIcons = new int[]{
            R.drawable.ic_user_manager,
            R.drawable.ic_device_manager,
            R.drawable.ic_record,
            R.drawable.ic_setting
    };

    private int[] navTitles = new int[]{
            R.string.user_manager,
            R.string.device_manager,
            R.string.fat_record,
            R.string.system_setting
    };

    /**
     * Handles taps for the four-row drawer built from navIcons/navTitles.
     */
    private OnDrawerClickListener mDrawerClick = new OnDrawerClickListener() {
        @Override
        public void onClick(View v, int which) {
            switch (which) {
                case 0:
                    startUserManager();
                    break;

                case 1:
                    startDeviceManager();
                    break;

                case 2:
                    startRecord();
                    break;

                case 3:
                    startSystemSetting();
                    break;

                // Negative indices are not rows; sign in and sign exit toggle the drawer sign.
                case DRAWER_SIGN_IN:
                    refreshDrawerSign(true);
                    break;

                case DRAWER_SIGN_EXIT:
                    refreshDrawerSign(false);
                    break;
            }
        }
    };

    /**
     * Sets the rows and their listener together so row indices keep lining up. The LeYi radio
     * layout inserts the holding-baby row at index 2, which moves record and settings to 3 and 4.
     * Runs on every onResume, so it follows a change of device.
     */
    private void initDrawer() {
        if (isLeYiRadio(mDevice)) {
            int[] navIcons = new int[]{
                    R.drawable.ic_user_manager,
                    R.drawable.ic_device_manager,
                    R.drawable.ic_infant,
                    R.drawable.ic_record,
                    R.drawable.ic_setting
            };
            int[] navTitles = new int[]{
                    R.string.user_manager,
                    R.string.device_manager,
                    R.string.holding_baby,
                    R.string.fat_record,
                    R.string.system_setting
            };
            refreshNavigationItem(navIcons, navTitles);
            setOnDrawerClickListener(mDrawerClickLyRadio);
        } else {
            refreshNavigationItem(this.navIcons, this.navTitles);
            setOnDrawerClickListener(mDrawerClick);
        }
    }

    /**
     * Handles taps for the five-row LeYi radio drawer, where index 2 starts the infant screen.
     */
    private OnDrawerClickListener mDrawerClickLyRadio = new OnDrawerClickListener() {
        @Override
        public void onClick(View v, int which) {
            switch (which) {
                case 0:
                    startUserManager();
                    break;

                case 1:
                    startDeviceManager();
                    break;

                case 2:
                    startInfant();
                    break;

                case 3:
                    startRecord();
                    break;

                case 4:
                    startSystemSetting();
                    break;

                case DRAWER_SIGN_IN:
                    refreshDrawerSign(true);
                    break;

                case DRAWER_SIGN_EXIT:
                    refreshDrawerSign(false);
                    break;
            }
        }
    };

    private void initOthers() {
        switchScaleBackByAppTheme("Fat".concat("AppTheme"), R.style.AppBlueTheme);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL));
        // Passing this makes row taps arrive at onItemClick below.
        mAdapter = new FatParamAdapter(getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
        mTargetWeight.setOnClickListener(this);

        // Taps in the user list go to mUserItemClick.
        setOnUserItemClickListener(mUserItemClick);
        refreshHelpView(R.layout.layout_scale_help_fat);
    }

    private RecyclerView mRecyclerView;
    private FatParamAdapter mAdapter;
    private TextView mTargetWeight;
    private ImageView input;

    @Override
    public void onResume() {
        super.onResume();

        // With no device, or any device other than a LeYi radio scale, only the FAB is shown and
        // no scan starts.
        if (mDevice != null) {
            if (isLeYiRadio(mDevice)) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                // Kept in a field because scanDevice and the scan callback use it later.
                mBluetoothAdapter = bluetoothManager.getAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    // When Bluetooth is off, this branch starts no scan.
                    startBluetooth();
                } else {
                    scanDevice(true);
                }
                mFab.setVisibility(View.INVISIBLE);
            } else {
                mFab.setVisibility(View.VISIBLE);
            }
        } else {
            mFab.setVisibility(View.VISIBLE);
        }
        // initUser must run before the refresh calls after it, because they all read mUserData,
        // which it sets.
        initDrawer();
        initUser();
        refreshNickname();
        refreshIcon();
        refreshTargetWeight();
        displayLastWeightData();
    }

    @Override
    public void onPause() {
        // Stopping first matters: scanDevice(false) posts a restart 400 ms later, and the next
        // line removes that restart along with the pending 10 s stop.
        scanDevice(false);
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private OnUserItemClickListener mUserItemClick = new OnUserItemClickListener() {

        @Override
        public void onItemClick(UserRecyclerAdapter.UserItem item, int position) {
            // position indexes mUserList, whose order is the order initUser used to build the
            // adapter items.
            FatUserData user = mUserList.get(position);
            mActivity.getAppManager().setFatUser(user);
            // Stores the chosen id under the scale name plus "LastUser"; FatUserManagerFragment
            // writes the same key.
            mAppSharedPref.edit()
                    .putInt(mActivity.getScale().concat("LastUser"),
                            user.getUserId())
                    .apply();
            // Same refresh sequence as onResume, except the drawer, so the screen shows the new
            // user's data.
            initUser();
            refreshNickname();
            refreshIcon();
            refreshTargetWeight();
            displayLastWeightData();
        }

        @Override
        public void addNewUser() {
            // Caps the stored fat users: with 9 already saved, a toast is shown instead of the
            // personal-settings screen.
            if (mActivity.getDatabaseManager().getFatUserCounts() >= 9) {
                Toast.makeText(getContext(), getString(R.string.user_counts_limit), Toast.LENGTH_LONG).show();
            } else {
                startPersonalSet();
            }
        }
    };



    private void initUser() {
        mUserData = mActivity.getAppManager().getFatUser();
        // Sync the user data to the JiaYu scale module; large user ids are sent as 255
        JiaYuSx.setUserInfo(
                (mUserData.getUserId() >= 1073741823) ? 255 : mUserData.getUserId(),
                mUserData.getGender(),
                mUserData.getAge(),
                mUserData.getHeight()
        );
        // The list comes from the database for the current account and user id, and it drives the
        // user list in the drawer.
        mUserList = mActivity.getDatabaseManager()
                .queryFatUsers(mUserData.getAccountId(), mUserData.getUserId());
        ArrayList<UserRecyclerAdapter.UserItem> items = new ArrayList<>();
        for (FatUserData user : mUserList) {
            items.add(new UserRecyclerAdapter.UserItem(user.getIconUri(),
                    user.getNickname(),
                    user.getUserId()));
        }
        // An extra "add user" entry with an empty icon always goes last, after the real users.
        items.add(new UserRecyclerAdapter.UserItem("", getString(R.string.add_user)));
        refreshUserAdapter(items);
    }

    private void refreshTargetWeight() {
        // A target of 0 means none is set, so a prompt to set one is shown instead.
        if (mUserData.getTargetWeight() == 0) {
            mTargetWeight.setText(R.string.set_target_weight);
        } else {
            // "&#160;" is an HTML non-breaking space; AppUtils.fromHtml below turns it into a real
            // space between the label and the value.
            String text = AppUnit.getWeightTextWithUnit(
                    getString(R.string.target_weight) + ":&#160;",
                    1,
                    mUserData.getTargetWeight(),
                    true);
            mTargetWeight.setText(AppUtils.fromHtml(text));
        }
        // Receives the raw stored value, including 0 when no target is set.
        refreshWeightViewTarget(mUserData.getTargetWeight());
    }

    private void displayLastWeightData() {
        // Returns null when the current user has no saved measurement.
        mWeightData = mActivity.getDatabaseManager()
                .queryLastFatWeight(mUserData.getAccountId(), mUserData.getUserId());
        // With no data, the rows are cleared, "0" is shown in the current unit and the record
        // button is hidden.
        if(mWeightData == null){
            mAdapter.clear();
            refreshWeightView("0", AppUnit.getWeightUnitText(AppUnit.Weight));
            input.setVisibility(View.INVISIBLE);
        }else {
            // Rows are built from AppKeys.Keys, using values from the latest record.
            mAdapter.setData(AppKeys.Keys, mWeightData, mUserData);
            refreshWeightView(AppUnit.getWeightText(1, mWeightData.getWeight()),
                    AppUnit.getWeightUnitText(AppUnit.Weight));
            input.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Filters repeated taps on the same view id; the target text is the only view registered
        // here, so a tap that passes opens the target screen.
        if (!ButtonUtils.isFastDoubleClick(vId)) {
            startTarget();
        }
    }

    @Override
    public void onItemClick(RecyclerAdapter adapter, View itemView, int position) {
        // Rows only exist after setData with a non-null mWeightData. A dialog opens only for a
        // non-zero value whose key AppKeys.showParamDialog accepts.
        String key = mAdapter.getItemKey(position);
        if((mWeightData.getWeightValue(key) != 0) && AppKeys.showParamDialog(key)){
            FatParamEstimateDialogFragment fragment = FatParamEstimateDialogFragment.
                    newInstance(key, mWeightData.getWeightValue(key), mWeightData.getWeight(), mWeightData.getCompany());
            fragment.show(getActivity().getSupportFragmentManager(), "FatParamEstimateDialogFragment");
        }
    }

    /**
     * All four checks must hold; a null device is never a LeYi radio scale.
     */
    private boolean isLeYiRadio(DeviceData device) {
        return (device != null) && (device.getCompanyCode() == AppAgreementCompat.Company_LeYi) &&
                (device.getCategory() == Config.TypeScaleFat) &&
                (device.getType() == 255);
    }

    /**
     * Stops a second start or stop from reaching the adapter while the scan is already in that
     * state.
     */
    private boolean mScanning = false;
    private Handler mHandler = new Handler();

    /**
     * Runs a repeating cycle: scan for 10 s, stop, wait 400 ms, then scan again. For example, a
     * scan started at 0 s stops at 10 s and restarts at 10.4 s. This goes on until onPause stops
     * the scan and clears the handler.
     */
    protected void scanDevice(boolean enable) {
        if (enable) {
            if (!mScanning) {
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                Logger.i("Scan bluetooth Le, status - " + mScanning);
                // Each real start schedules its own stop 10 000 ms later.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanDevice(false);
                    }
                }, 10 * 1000);
            }
        } else if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            Logger.i("Scan bluetooth Le, status - " + mScanning);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanDevice(true);
                }
            }, 400);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Only advertisements from the device address stored in AppManager are
                    // measured; all others are ignored.
                    if (AppManager.getInstance().getDevice().getAddress().equals(device.getAddress())) {
                        // Results come back as messages on radioHandler, computed with the current
                        // user's data.
                        LeYiRadioAgreement.measureLeScan(radioHandler,
                                scanRecord, mUserData);
                    }
                }
            };

    /**
     * Messages from LeYiRadioAgreement: Status_Normal carries a live weight for display only;
     * Status_Locked and Status_ResistanceLocked carry the locked result as JSON and are saved.
     */
    private Handler radioHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case LeYiRadioAgreement.Status_Normal:
                    // Live reading under "Temporary"; it is only displayed, never saved.
                    float weight = bundle.getFloat("Temporary");
                    measureWeightView(AppUnit.getWeightText(1, weight), AppUnit.getWeightUnitText(AppUnit.Weight));
                    break;

                case LeYiRadioAgreement.Status_Locked:
                case LeYiRadioAgreement.Status_ResistanceLocked:
                    String json = bundle.getString("Locked");
                    Logger.i("Locked, json " + json);
                    // Gson needs a TypeToken to parse the JSON into HashMap<String, Float>.
                    Type type = new TypeToken<HashMap<String, Float>>() {
                    }.getType();
                    HashMap<String, Float> map = new Gson().fromJson(json, type);
                    // The "weight" entry is both shown and stored as the record's main weight.
                    float weightCal = map.get("weight");
                    refreshWeightView(AppUnit.getWeightText(1, weightCal), AppUnit.getWeightUnitText(AppUnit.Weight));

                    // The timestamp is the current time in whole seconds, cast to int.
                    FatWeightData weightData = new FatWeightData(
                            mUserData.getAccountId(),
                            mUserData.getUserId(),
                            (int) (System.currentTimeMillis() / 1000),
                            AppManager.getInstance().getDevice().getCompanyCode(),
                            weightCal);
                    // Stores every entry of the locked map on the record, not only the weight.
                    weightData.setWeightData(map);

                    mActivity.getDatabaseManager().insertFatWeight(weightData);
                    // Reloads the newest row from the database, so the saved record fills the
                    // parameter rows.
                    displayLastWeightData();
                    break;
            }
        }
    };
}
