/*
 * Measures an infant's weight as the difference between two locked scale readings taken one after
 * the other, and keeps a dated history of the results. Pressing the begin button checks location,
 * permission and Bluetooth, then starts a BLE scan that runs in 10-second bursts with 400 ms gaps.
 * Advertisements from a fat scale of type 255 are decoded by LeYiRadioAgreement, which posts
 * readings to radioHandler. Locked readings move mStep from 0 to 2 and fill three image and text
 * slots. At step 2 the absolute difference is saved into a JSON map in shared preferences, keyed
 * by epoch seconds, and added to the top of the swipeable list.
 */
package com.bc.conmo.weigh.ui.common;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.RecyclerItemSwipeAdapter;
import com.bc.conmo.weigh.agreement.AppAgreementCompat;
import com.bc.conmo.weigh.agreement.LeYiRadioAgreement;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.interfaces.RecyclerItem;
import com.bc.conmo.weigh.ui.base.BaseThemeActivity;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;
import com.bc.conmo.weigh.utils.Config;
import com.bc.conmo.weigh.view.WeightDataView;
import com.norrilor.lib.log.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class InfantActivity extends BaseThemeActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult only forwards to super, so
     * neither result restarts the flow and the begin button has to be pressed again.
     */
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1; // 请求打开蓝牙
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2; // 请求设置位置信息

    /**
     * Per-theme image sets; index 0, 1 and 2 are the images shown for steps 0, 1 and 2 in
     * refreshStepWeight.
     */
    private static final int[] BlueRes = {R.drawable.infant_mom_blue, R.drawable.infant_holding_blue, R.drawable.infant_blue};
    private static final int[] GreenRes = {R.drawable.infant_mom_green, R.drawable.infant_holding_green, R.drawable.infant_green};
    private static final int[] BlackRes = {R.drawable.infant_mom_black, R.drawable.infant_holding_black, R.drawable.infant_black};
    private static final int[] CoffeeRes = {R.drawable.infant_mom_coffee, R.drawable.infant_holding_coffee, R.drawable.infant_coffee};
    private static final int[] YellowRes = {R.drawable.infant_mom_yellow, R.drawable.infant_holding_yellow, R.drawable.infant_yellow};
    private static final int[] PinkRes = {R.drawable.infant_mom_pink, R.drawable.infant_holding_pink, R.drawable.infant_pink};

    /**
     * Chosen in switchImageResByAppTheme; it stays BlueRes for any theme id not listed there.
     */
    private int[] imageRes = BlueRes;

    private WeightDataView mWeight;

    private TextView tips;

    private ImageView image1, image2, image3;
    private TextView text1, text2, text3;

    private ConstraintLayout mLayout;
    private Button mButton;

    private InfantRecordAdapter mAdapter;
    /**
     * dataMap maps epoch-second strings to result weights and is the persisted copy. keyList holds
     * the same keys newest first, so index i matches adapter position i, which the swipe-removal
     * listener relies on.
     */
    private HashMap<String, Float> dataMap;
    private ArrayList<String> keyList;
    private SimpleDateFormat format;

    /**
     * Current step: 0 waits for the first locked reading, 1 for the second, and 2 means a result
     * is shown. A new unstable reading at 2 or beyond resets it to 0.
     */
    private int mStep = 0;
    /**
     * Seeded in onCreate from the stored device and overwritten for each recognised advertisement;
     * the scan callback decodes the advertisement only while it is false.
     */
    private boolean isNeedConn = true;
    /**
     * firstLocked and secondLocked hold the locked readings of steps 0 and 1; mLastInfantWeight is
     * their absolute difference, computed in nextStep.
     */
    private float firstLocked = 0, secondLocked = 0;
    private float mLastInfantWeight;

    private BluetoothAdapter mBluetoothAdapter;

    private static final int PERMISSION_REQUEST_CODE = 17;
    private static String[] Permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * True while the begin button is shown. onResume restarts scanning only when it is false,
     * which happens only after readyBluetoothConn succeeded and assigned mBluetoothAdapter.
     */
    private boolean mShowButton = true;

    /**
     * Toggled after each animated swap of text1 and text2, so that refreshStepWeight writes each
     * step into the view that now sits at that step's position.
     */
    private boolean mSwapped = false; // 值对调展示

    /**
     * Guards scanDevice, so repeated calls neither start a second scan nor stop one that is not
     * running.
     */
    private boolean mScanning = false;
    /**
     * Carries the scan start and stop timers; onPause clears everything posted to it.
     */
    private Handler mHandler = new Handler();

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Unrecognised advertisements give null. Only fat-scale entries are acted on,
                    // and the parser receives the current fat user.
                    DeviceData deviceData = AppAgreementCompat.getDeviceFromLeScan(device, scanRecord, AppManager.getInstance().getFatUser().getAccountId());
                    if (deviceData != null && deviceData.getCategory() == Config.TypeScaleFat) {
                        // Only type 255 sets isNeedConn to false, and only that case has its scan
                        // record decoded into weight messages.
                        isNeedConn = !(deviceData.getType() == 255);
                        if (!isNeedConn) {
                            // 解析乐益蓝牙秤
                            LeYiRadioAgreement.measureLeScan(radioHandler, scanRecord, AppManager.getInstance().getFatUser());
                        }
                    }
                }
            };

    /**
     * Receives readings posted by LeYiRadioAgreement.measureLeScan. It is created with no looper
     * argument while the activity is constructed on the main thread, so it runs there and may
     * update views directly.
     */
    private Handler radioHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case LeYiRadioAgreement.Status_Normal: { // 测量中，不稳定
                    float weight = bundle.getFloat("Temporary");
                    // Unstable readings only update the live number; they never advance the step.
                    measureWeightView(AppUnit.getWeightText(1, weight), AppUnit.getWeightUnitText(AppUnit.Weight));
                    // 处理重新测量逻辑，在展示体重后测量下一个
                    if (mStep >= 2) {
                        // Once a result is shown, the next unstable reading starts a new round:
                        // the three slots go back to "--", mStep becomes 0 and the first-step tip
                        // returns.
                        clearStepWeight();
                        refreshTips(mStep);
                    }
                    break;
                }
                // Both locked statuses deliver a locked weight as a JSON map holding a "weight"
                // entry. The order matters: the reading is drawn at the current step, then nextStep
                // stores it and advances, and tips and measureLocked then act on the new step.
                case LeYiRadioAgreement.Status_Locked: // 锁定体重
                case LeYiRadioAgreement.Status_ResistanceLocked: {
                    String json = bundle.getString("Locked");
                    Logger.d("Locked " + Integer.toHexString(msg.what) + ", " + json);
                    java.lang.reflect.Type type = new TypeToken<HashMap<String, Float>>(){}.getType();
                    HashMap<String, Float> map = new Gson().fromJson(json, type);
                    float weight = map.get("weight");
                    lockedWeightView(AppUnit.getWeightText(1, weight), AppUnit.getWeightUnitText(AppUnit.Weight));
                    refreshStepWeight(mStep, weight);
                    nextStep(weight);
                    refreshTips(mStep);
                    measureLocked();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infant);
        // Runs before any slot image is set, so the step images follow the current theme.
        switchImageResByAppTheme();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfantActivity.this.onBackPressed();
            }
        });

        TextView barTitle = (TextView) findViewById(R.id.bar_title);
        barTitle.setText(R.string.holding_baby);

        DeviceData deviceData = AppManager.getInstance().getDevice();
        // Starting value only; each recognised fat-scale advertisement overwrites it.
        isNeedConn = deviceData != null && deviceData.getCategory() == Config.TypeScaleFat && deviceData.getType() != 255;

        mWeight = findViewById(R.id.measure_weight);
        tips = findViewById(R.id.infant_tips);
        mLayout = findViewById(R.id.layout);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        mButton = findViewById(R.id.begin);
        // The background turns grey whenever the button is disabled, which scanDevice does for
        // each scan burst.
        mButton.setBackground(getButtonBack());
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                readyBluetoothConn();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_transparent_h1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(decoration);
        mAdapter = new InfantRecordAdapter(this);
        // A swipe removes the same index from keyList, then that key from dataMap, and rewrites
        // the whole cache, so the stored map matches the list.
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener() {

            @Override
            public void removed(int position) {
                String key = keyList.remove(position);
                dataMap.remove(key);
                saveInfantDataCache();
            }
        });
        // getOptionItems also creates dataMap, keyList and format, which measureLocked and the
        // removal listener use later. It must run here, before any reading can arrive.
        mAdapter.addItems(getOptionItems());
        recyclerView.setAdapter(mAdapter);

        refreshReadyTips();
        refreshButton(true);

        // Starts the display at a locked zero.
        lockedWeightView("0", AppUnit.getWeightUnitText(AppUnit.Weight));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the scan cycle only while in measuring mode; before the first successful press
        // mBluetoothAdapter is still unset.
        if (!mShowButton) {
            scanDevice(true);
        }
    }

    @Override
    protected void onPause() {
        // Stopping first posts a 400 ms restart. Clearing the handler afterwards removes that
        // restart together with any pending 10-second stop, so no scan starts while paused.
        scanDevice(false);
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Maps the stored theme id to an image set. The orange theme reuses the blue set, and an
     * unlisted id keeps the current set.
     */
    protected void switchImageResByAppTheme() {
        int id = getLastAppThemeId();
        switch (id) {
            case R.style.AppBlueTheme:
                imageRes = BlueRes;
                break;
            case R.style.AppGreenTheme:
                imageRes = GreenRes;
                break;
            case R.style.AppBlackTheme:
                imageRes = BlackRes;
                break;
            case R.style.AppCoffeeTheme:
                imageRes = CoffeeRes;
                break;
            case R.style.AppYellowTheme:
                imageRes = YellowRes;
                break;
            case R.style.AppPinkTheme:
                imageRes = PinkRes;
                break;
            case R.style.AppOrangeTheme:
                imageRes = BlueRes;
                break;
        }
    }

    private void measureWeightView(String value, String unit) {
        mWeight.setValue(value, unit);
    }

    private void lockedWeightView(String value, String unit) {
        mWeight.setLockedValue(value, unit);
    }

    /**
     * Switches between the begin button and the measuring layout; mShowButton records which one is
     * visible for onResume.
     */
    private void refreshButton(boolean showBegin) {
        if (showBegin) {
            mButton.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.INVISIBLE);
        } else {
            mButton.setVisibility(View.INVISIBLE);
            mLayout.setVisibility(View.VISIBLE);
        }
        mShowButton = showBegin;
    }

    private void refreshReadyTips() {
        tips.setText(R.string.infant_tip1);
    }

    /**
     * Step 2 fills the result tip with mLastInfantWeight and the weight unit. Values other than 0
     * to 2 leave the tip unchanged, for example after a lock arrives past step 2.
     */
    private void refreshTips(int type) {
        switch (type) {
            case 0:
                tips.setText(R.string.infant_tip2);
                break;
            case 1:
                tips.setText(R.string.infant_tip3);
                break;
            case 2:
                String resultTip = String.format(Locale.getDefault(), getString(R.string.infant_tip4), mLastInfantWeight, AppUnit.getWeightUnitText(AppUnit.Weight));
                tips.setText(resultTip);
                break;
        }
    }

    /**
     * A weight of exactly 0 shows "--", which measureLocked uses to mark the next slot as waiting.
     * With mSwapped set, steps 0 and 1 write to the opposite text view; step 2 always writes
     * text3.
     */
    private void refreshStepWeight(int step, float weight) {
        Logger.d("refreshStepWeight, " + step + ", " + weight + ", swapped " + mSwapped);
        String text;
        if (weight == 0f) {
            text = "--";
        } else {
            text = AppUnit.getWeightTextWithUnit(1, weight);
        }
        switch (step) {
            case 0:
                image1.setImageResource(imageRes[0]);
                if (mSwapped) {
                    text2.setText(text);
                } else {
                    text1.setText(text);
                }
                break;
            case 1:
                image2.setImageResource(imageRes[1]);
                if (mSwapped) {
                    text1.setText(text);
                } else {
                    text2.setText(text);
                }
                break;
            case 2:
                image3.setImageResource(imageRes[2]);
                text3.setText(text);
                break;
        }
    }

    /**
     * Serialises the whole map on every change; apply writes in the background and reports no
     * result.
     */
    private void saveInfantDataCache() {
        Gson gson = new Gson();
        String dataStr = gson.toJson(dataMap);
        mAppSharedPref
                .edit()
                .putString("InfantDataCache", dataStr)
                .apply();
    }

    /**
     * Resets to step 0 with the first slot themed and the other two showing the neutral images.
     * firstLocked and secondLocked keep their values, but steps 0 and 1 overwrite both before the
     * next difference is used.
     */
    private void clearStepWeight() {
        mStep = 0;
        image1.setImageResource(imageRes[0]);
        image2.setImageResource(R.drawable.infant_holding);
        image3.setImageResource(R.drawable.infant);
        text1.setText("--");
        text2.setText("--");
        text3.setText("--");
    }

    /**
     * Loads the cached map, or starts an empty one when nothing is stored, and builds the list
     * rows from it. Keys are epoch seconds, so sorting the strings and then reversing them puts
     * the newest first as long as all keys have the same number of digits, e.g. "1505187626"
     * before "1505152323". Each key is turned back into milliseconds for the date text.
     */
    private List<InfantRecordAdapter.MyItem> getOptionItems(){
        List<InfantRecordAdapter.MyItem> items = new ArrayList<>();
        String dataStr = mAppSharedPref
                .getString("InfantDataCache", "");
        if (!dataStr.isEmpty()) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<HashMap<String, Float>>(){}.getType();
            dataMap = gson.fromJson(dataStr, type);
        } else {
            dataMap = new HashMap<>();
        }

        keyList = new ArrayList<>(dataMap.keySet());
        Collections.sort(keyList);
        Collections.reverse(keyList);
        format = new SimpleDateFormat(getString(R.string.measure_time_pattern), Locale.getDefault());
        for (String k : keyList) {
            items.add(new InfantRecordAdapter.MyItem(
                            format.format(new Date(Integer.parseInt(k, 10) * 1000l)),
                            AppUnit.getWeightTextWithUnit(1, dataMap.get(k))));
        }
        return items;
    }

    /**
     * The enabled state shows the theme's primary colour and every other state shows grey. A 100
     * dp corner radius fully rounds the ends of any button up to 200 dp tall.
     */
    private Drawable getButtonBack() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppUtils.getColorPrimary(this));
        drawable.setCornerRadius(AppUtils.dp2px(this, 100));
        GradientDrawable disabled = new GradientDrawable();
        disabled.setColor(Color.parseColor("#999999"));
        disabled.setCornerRadius(AppUtils.dp2px(this, 100));

        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_enabled}, drawable);
        sd.addState(new int[]{}, disabled);
        return sd;
    }

/* 蓝牙搜索逻辑判断 */

    private void readyBluetoothConn() {
        // Both flags stay true below Android M, where neither location nor the runtime permission
        // is checked.
        boolean isLocationEnable = true;
        boolean isPermissionGranted = true;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // 判断位置服务
            isLocationEnable = isLocationEnable();
            if (!isLocationEnable) {
                // Neither the dialog nor the permission request waits for an answer. The flag
                // stays false, so this press does not scan, and the button must be pressed again
                // afterwards.
                dialogLocation();
            } else {
                // 请求定位权限(需要同意)
                isPermissionGranted = checkSelfPermission(Permissions[0]) == PackageManager.PERMISSION_GRANTED;
                if (!isPermissionGranted) {
                    requestPermissions(Permissions, PERMISSION_REQUEST_CODE);
                }
            }
        }
        // 判断蓝牙连接
        BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Bluetooth is checked on every press, even when location failed, so location and
        // Bluetooth can both be requested in one press.
        mBluetoothAdapter = bm.getAdapter();
        boolean isEnabledBluetooth = mBluetoothAdapter.isEnabled();
        if (!isEnabledBluetooth) {
            startBluetooth();
        }
        // Scanning starts only if all three conditions held during this call. Then the measuring
        // layout appears, slot 0 shows "--", and the first tip is shown.
        if (isLocationEnable && isPermissionGranted && isEnabledBluetooth) {
            scanDevice(true);
            refreshButton(false);
            refreshStepWeight(0, 0);
            refreshTips(0);
        }
    }

    /**
     * Location counts as enabled when either the network provider or the GPS provider is on.
     */
    private boolean isLocationEnable() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isNetwork || isGPS;
    }

    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void dialogLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.location_service_disable);
        builder.setMessage(R.string.excuse_enable_location);
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setLocationService();
            }
        });
        builder.show();
    }

    // 请求系统打开蓝牙
    public void startBluetooth() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A start schedules a stop after 10 s, and each stop schedules a restart after 400 ms, so
     * scanning repeats until onPause clears mHandler. The button is disabled during each burst and
     * enabled in the gaps. mBluetoothAdapter must already have been set by readyBluetoothConn.
     */
    private void scanDevice(boolean enable) {
        if (enable) {
            if (!mScanning) {
                mScanning = true;
                mButton.setEnabled(false);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                Logger.i("Scan bluetooth Le, status - " + mScanning);

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scanDevice(false);
                    }
                }, 10000L);
            }
        } else {
            if (mScanning) {
                mScanning = false;
                mButton.setEnabled(true);
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                Logger.i("Scan bluetooth Le, status - " + mScanning);

                // 400ms后重新开启扫描
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scanDevice(true);
                    }
                }, 400);
            }
        }
    }

    /**
     * Step 0 stores firstLocked and step 1 stores secondLocked, and the difference is recomputed
     * each time. Example: 60.0 at step 0 first gives 60.0 against an initial secondLocked of 0;
     * then 65.5 at step 1 gives |60.0 - 65.5| = 5.5, and mStep becomes 2.
     */
    private void nextStep(float weight) {
        firstLocked = mStep == 0 ? weight : firstLocked;
        secondLocked = mStep == 1 ? weight : secondLocked;
        mLastInfantWeight = Math.abs(firstLocked - secondLocked);
        mStep++;
    }

    /**
     * Runs after nextStep, so mStep is the step about to begin. At 1 the second slot is marked as
     * waiting. At 2 the difference fills the third slot and, if non-zero, is stored under the
     * current epoch second at the front of keyList, in dataMap, in the cache and at the top of the
     * list, keeping keyList and the adapter aligned.
     */
    private void measureLocked() {
        if (mStep == 1) {
            refreshStepWeight(mStep, 0);
        } else if (mStep == 2) {
           refreshStepWeight(mStep, mLastInfantWeight);
            if (mLastInfantWeight != 0) {
                // When the first reading is larger, text1 and text2 trade places on screen,
                // leaving the smaller value in the first position and the larger in the second;
                // mSwapped is then flipped to match.
                if (firstLocked > secondLocked) {
                    swapViewPlaces();
                    mSwapped = !mSwapped;
                }
                String key = String.valueOf(System.currentTimeMillis() / 1000);
                dataMap.put(key, mLastInfantWeight);
                keyList.add(0, key);
                saveInfantDataCache();
                mAdapter.addItem(0, new InfantRecordAdapter.MyItem(
                        format.format(new Date(Integer.parseInt(key, 10) * 1000L)),
                        AppUnit.getWeightTextWithUnit(1, dataMap.get(key))));
            }
        }
    }

    /**
     * Animates text1 and text2 over 600 ms into each other's horizontal positions, fading each to
     * 0.2 alpha and back. When not swapped, each moves from 0 to the offset between the two left
     * edges; when swapped, each moves from that offset back to 0. Example: left edges at 100 and
     * 400 move text1 from 0 to 300 and text2 from 0 to -300.
     */
    private void swapViewPlaces() {
        int[] points;
        if (mSwapped) {
            points = new int[] {
                    text2.getLeft() - text1.getLeft(), 0,
                    text1.getLeft() - text2.getLeft(), 0
            };
        } else {
            points = new int[] {
                    0, text2.getLeft() - text1.getLeft(),
                    0, text1.getLeft() - text2.getLeft()
            };
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(text1, "translationX", points[0], points[1]);
        ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(text1, "alpha", 1, 0.2f, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(text2, "translationX", points[2], points[3]);
        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(text2, "alpha", 1, 0.2f, 1);
        AnimatorSet set = new AnimatorSet();
        set.play(animator1).with(animatorAlpha1).with(animator2).with(animatorAlpha2);
        set.setDuration(600);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }
/* <<=== 蓝牙搜索逻辑判断 */

    private String debugTest() {
        // Builds a JSON map of four epoch-second keys to weights, in the same shape that
        // getOptionItems reads from the cache.
        HashMap<String, Float> map = new HashMap<>();
        map.put("1505187626", 6.1f);
        map.put("1505152323", 5.8f);
        map.put("1505123232", 5.4f);
        map.put("1505089252", 4.9f);
        return new Gson().toJson(map);
    }

    /******** Inner classes ********/

    private static class InfantRecordAdapter extends RecyclerItemSwipeAdapter<InfantRecordAdapter.MyViewHolder, InfantRecordAdapter.MyItem> {

        /**
         * List adapter for saved results; swipe handling, mInflater and mValues come from
         * RecyclerItemSwipeAdapter.
         */
        public InfantRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public MyViewHolder onCreateViewHolderRoot(View parent) {
            // Only the row content is inflated here; the view passed in and this content are both
            // handed to the holder.
            View content = mInflater.inflate(R.layout.item_infant, null);
            return new MyViewHolder(parent, content);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            MyItem item = mValues.get(position);
            holder.time.setText(item.time);
            holder.weight.setText(item.weight);
        }

        public class MyViewHolder extends RecyclerItemSwipeAdapter.SimpleViewHolder {

            TextView time, weight;

            public MyViewHolder(View itemView, View content) {
                super(itemView, content);
                time = (TextView) content.findViewById(R.id.time);
                weight = (TextView) content.findViewById(R.id.weight);
            }
        }

        /**
         * Holds preformatted date and weight text, so binding only sets the two strings.
         */
        public static class MyItem implements RecyclerItem {

            String time, weight;

            public MyItem(String time, String weight) {
                this.time = time;
                this.weight = weight;
            }
        }
    }
}
