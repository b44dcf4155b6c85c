/*
 * Guides the user through finding a Bluetooth LE scale, showing one of three crossfaded panels:
 * turn on Bluetooth, scanning, or nothing found. init reads the account and the requested category
 * before any scan starts, and on Android M and later it checks the coarse location permission and
 * whether location is on. Each onResume re-checks Bluetooth and location, then starts a ten second
 * scan after a short delay. The first advertisement that parses into a device of the wanted
 * category, and is not yet stored for the account, stops the scan and replaces this fragment with
 * DeviceInfoFragment. All delayed work goes through one Handler, so onPause can cancel it in one
 * call.
 */
package com.bc.conmo.weigh.ui.common.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.agreement.AppAgreementCompat;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ArrayUtils;
import com.norrilor.lib.utils.ButtonUtils;

public class DeviceRecognitionFragment extends BaseFragment<DeviceActivity> implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the device category that refreshPlsTv later reads
     * back.
     */
    private static final String ArgsType = "ArgsType";

    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;

    private static final int PERMISSION_REQUEST_CODE = 0x11;

    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    /**
     * Scan length in milliseconds; when stopScanRun fires after this, the not-found panel is
     * shown.
     */
    private static final long SCAN_PERIOD_TIMEOUT = 10000;

    /**
     * On Android M and later, LE scans return results only with location permission, so this one
     * permission is requested before scanning.
     */
    private static String[] Permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * True while an LE scan is running, so that repeated starts or stops of the scan are ignored.
     */
    private boolean mScanning = false;

    /**
     * Both flags start true so that below Android M, where checkPermissions is never called,
     * onResume goes straight to scanning.
     */
    private boolean isLocationEnable = true;

    private boolean isPermissionGranted = true;

    private int mAccountId;

    private int mCategory;

    /**
     * Panel shown most recently; animatorTogether fades it out when the next panel fades in.
     */
    private LinearLayout mLayout;

    private LinearLayout bluetoothLayout;

    private LinearLayout scanDeviceLayout;

    private LinearLayout notFoundLayout;

    private TextView mPlsStepTv;

    private ProgressBar mProgressBar;

    private Dialog permissionsDialog;

    private BluetoothAdapter mBluetoothAdapter;

    private Dialog locationDialog;

    private Handler mHandler = new Handler();

    /**
     * Serialises scan callbacks so the check and set of mLock is one atomic step.
     */
    private final Object mScanLock = new Object();

    /**
     * Once a device has been handed to DeviceInfoFragment, this stays true so later scan results
     * are ignored by this instance.
     */
    private boolean mLock;

    /**
     * The category is kept in the arguments rather than a field, so it is restored when the system
     * recreates the fragment.
     */
    public static DeviceRecognitionFragment newInstance(final int category) {
        DeviceRecognitionFragment fragment = new DeviceRecognitionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ArgsType, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_device_recognition;
    }

    @Override
    protected void findViews(View v) {
        bluetoothLayout = (LinearLayout) v.findViewById(R.id.content_enable_bluetooth);
        scanDeviceLayout = (LinearLayout) v.findViewById(R.id.content_scan_bluetooth);
        notFoundLayout = (LinearLayout) v.findViewById(R.id.content_not_found);
        mPlsStepTv = (TextView) v.findViewById(R.id.pls_step);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }

    @Override
    protected void initToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ((TextView) v.findViewById(R.id.bar_title)).setText(R.string.recognize_device);
    }

    @Override
    protected void init(View v) {
        super.init(v);
        Button blue = (Button) v.findViewById(R.id.open_bluetooth);
        blue.setOnClickListener(this);
        blue.setBackground(getButtonBack());

        Button again = (Button) v.findViewById(R.id.scan_again);
        again.setOnClickListener(this);
        again.setBackground(getButtonBack());

        // Device lookups and the stored-device check in the scan callback use this account, which
        // falls back to the guest account when no account was saved.
        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);
        initBluetoothAdapter();
        refreshPlsTv();
        mLock = false;

        // checkPermissions uses an API-M-only call, so it runs only on M and later; below M the
        // permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        // State 0 hides all three panels, so nothing shows until onResume picks one.
        refreshLayoutVisibility(0);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Location can be switched off while the fragment is paused, so it is checked again on
        // every resume.
        checkLocation();
        // A phone with no adapter is finishing this activity; until then Bluetooth counts as off.
        boolean isEnabledBluetooth = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        if (!isEnabledBluetooth) {
            refreshLayoutVisibility(1);
        } else {
            if (isLocationEnable && isPermissionGranted) {
                refreshLayoutVisibility(2);
                // Starts the scan 1200 ms after the scanning panel appears. For example, resume at
                // 0 ms, scan at 1200 ms, and timeout with the not-found panel at 11200 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanDevice(true);
                    }
                }, 1200);
            } else {
                refreshLayoutVisibility(0);
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing every pending message cancels the delayed scan start, the delayed progress bar
        // and stopScanRun, so none of them fires while the fragment is paused.
        mHandler.removeCallbacksAndMessages(null);
        scanDevice(false);
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Going back always swaps in DeviceChoiceFragment and returns true, so the activity does
        // not also handle the back press; the saved "AppGuide" flag, defaulting to true, is passed
        // along.
        mActivity.replaceNewFragment(DeviceChoiceFragment.newInstance(
                mAppSharedPref.getBoolean("AppGuide", true)),
                "DeviceChoiceFragment");
        return true;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Fast repeated taps on the same view id are dropped, so a double tap does not launch two
        // enable requests or restart the scan twice.
        if (!ButtonUtils.isFastDoubleClick(vId)) {
            switch (vId) {
                case R.id.open_bluetooth:
                    startBluetooth();
                    break;

                case R.id.scan_again:
                    // Crossfades from the not-found panel back to the scanning panel; scanDevice
                    // then posts a fresh ten second timeout.
                    refreshLayoutVisibility(2);
                    scanDevice(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An interrupted request delivers empty results
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), R.string.limited_access_coarse_location, Toast.LENGTH_LONG).show();
                } else {
                    // Location is checked only after the grant, because the location dialog would
                    // be pointless while the permission is still missing.
                    isPermissionGranted = true;
                    checkLocation();
                    if (!isLocationEnable) {
                        dialogLocation();
                    }
                }
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissions() {
        // The result is stored so onResume can tell whether to scan or keep every panel hidden.
        isPermissionGranted = (getActivity().checkSelfPermission(Permissions[0]) == PackageManager.PERMISSION_GRANTED);
        if (!isPermissionGranted) {
            dialogPermissions();
        } else {
            checkLocation();
            if (!isLocationEnable) {
                dialogLocation();
            }
        }
    }

    private void checkLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Location providers must be on for LE scan results only from Android M, so older
            // versions always count it as enabled.
            isLocationEnable = isLocationEnable();
        } else {
            isLocationEnable = true;
        }
    }

    /**
     * State 1 shows the enable-Bluetooth panel, state 2 the scanning panel with its progress bar,
     * state 3 the not-found panel, and any other value hides all three. The panel fading out keeps
     * VISIBLE and only drops to alpha 0.
     */
    private void refreshLayoutVisibility(final int state) {
        switch (state) {
            case 1:
                bluetoothLayout.setVisibility(View.VISIBLE);
                animatorTogether(bluetoothLayout, null);
                mLayout = bluetoothLayout;
                break;

            case 2:
                scanDeviceLayout.setVisibility(View.VISIBLE);
                // When state 2 follows state 2, mLayout equals the panel being shown, and
                // animatorTogether fades it in alone.
                animatorTogether(scanDeviceLayout, mLayout);
                mLayout = scanDeviceLayout;
                refreshProgressBar(true);
                break;

            case 3:
                notFoundLayout.setVisibility(View.VISIBLE);
                animatorTogether(notFoundLayout, mLayout);
                mLayout = notFoundLayout;
                refreshProgressBar(false);
                break;

            default:
                bluetoothLayout.setVisibility(View.INVISIBLE);
                scanDeviceLayout.setVisibility(View.INVISIBLE);
                notFoundLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void refreshPlsTv() {
        // mCategory is set here and is also the filter in the scan callback, so this must run
        // before any scan; a missing argument falls back to the fat scale.
        mCategory = getArguments().getInt(ArgsType, Config.TypeScaleFat);
        switch (mCategory) {
            case Config.TypeScaleFat:
                mPlsStepTv.setText(R.string.pls_step_on_scale_fat);
                break;

            case Config.TypeScaleBaby:
                mPlsStepTv.setText(R.string.pls_step_on_scale_baby);
                break;
        }
    }

    private void refreshProgressBar(boolean show) {
        if (show) {
            // The progress bar appears 400 ms after the scanning panel, so it shows after the fade
            // has begun; onPause cancels this if it is still pending.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void animatorTogether(View show, View hide) {
        // No animation runs while the fragment is hidden; the visibility changes made by the
        // caller still apply.
        if (isVisible()) {
            // Fading a view in and out at once would leave its alpha undefined, so a panel shown
            // twice gets only the fade-in.
            if (show == hide) {
                hide = null;
            }
            if (hide == null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(show, "alpha", 0f, 1f);
                // Both fades use the platform's long animation time, and the two animators in the
                // set run in parallel.
                animator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
            } else {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(show, "alpha", 0f, 1f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(hide, "alpha", 1f, 0f);
                AnimatorSet set = new AnimatorSet();
                set.play(animator1).with(animator2);
                set.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.start();
            }
        }
    }

    /**
     * Init Bluetooth
     */
    private void initBluetoothAdapter() {
        // Checks for LE support before the adapter, because a device can have classic Bluetooth
        // without LE.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getContext(), R.string.bluetooth_not_support, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter comes from BluetoothManager, the service that holds it.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), R.string.bluetooth_not_support, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    public void startBluetooth() {
        Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBluetooth, REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    private boolean isLocationEnable() {
        LocationManager locationManager = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either the network or the GPS provider counts as location being on.
        return networkProvider || gpsProvider;
    }

    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void dialogLocation() {
        // The dialog is built once and reused; the isShowing check keeps repeated permission or
        // resume paths from stacking it.
        if (locationDialog == null) {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setTitle(R.string.location_service_disable);
            b.setMessage(R.string.excuse_enable_location);
            b.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setLocationService();
                }
            });
            // Not cancelable, so the only way out is the button that opens location settings;
            // onResume re-checks location when the user comes back.
            b.setCancelable(false);
            locationDialog = b.create();
        }

        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    private void dialogPermissions() {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle(R.string.request_location_permission);
        b.setMessage(R.string.request_location_permission_message);
        b.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionsDialog.dismiss();
            }
        });
        // The permission request runs on dismiss, so it is made when the button is pressed and
        // also when the dialog is cancelled.
        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestPermissions(Permissions, PERMISSION_REQUEST_CODE);
            }
        });
        permissionsDialog = b.create();
        b.setCancelable(true);
        b.show();
    }

    /**
     * 扫描BLE蓝牙设备
     */
    private void scanDevice(final boolean enable) {
        if (enable) {
            // The guard stops a second start from posting a second timeout runnable.
            if (!mScanning) {
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                // Timeout for this scan; stopScanRun shows the not-found panel if no device has
                // been accepted by then.
                mHandler.postDelayed(stopScanRun, SCAN_PERIOD_TIMEOUT);
                Logger.i("Scan bluetooth Le, status - " + mScanning);
            }
        } else {
            // A scan that is not running is left alone, so onPause and stopScanRun can both call
            // this safely.
            if (mScanning) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                // Removes the pending timeout so a scan stopped early, for example after a device
                // is found, does not show the not-found panel later.
                mHandler.removeCallbacks(stopScanRun);
                Logger.i("Scan bluetooth Le, status - " + mScanning);
            }
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            synchronized (mScanLock) {
                // Logs the device name, address and raw advertisement as hex for every result,
                // including ones that are then rejected.
                Logger.v("Device Info [" + device.getName() + ", " + device.getAddress() + "], " +
                        "scanRecord=" + ArrayUtils.byteArray2Hex(scanRecord));
                if (!mLock) {
                    DeviceData deviceData = AppAgreementCompat.getDeviceFromLeScan(
                            device, scanRecord, mAccountId);
                    // A result is accepted only if the advertisement parses into device data whose
                    // category matches the one this fragment was opened for; a null result means
                    // the advertisement was not recognised.
                    if (deviceData != null && deviceData.getCategory() == mCategory) {
                        //已添加过的设备，不做提现。
                        boolean isExist = mActivity.getDatabaseManager().
                                isDeviceExist(mAccountId, deviceData.getAddress());
                        if (!isExist && isVisible()) {
                            // Set before stopping the scan, so a callback already waiting on
                            // mScanLock sees the flag and does not push a second DeviceInfoFragment.
                            mLock = true;
                            scanDevice(false);
                            mActivity.replaceNewFragment(
                                    DeviceInfoFragment.newInstance(deviceData, true, false),
                                    "DeviceInfoFragment");
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs SCAN_PERIOD_TIMEOUT after a scan starts unless scanDevice(false) or onPause removes it
     * first.
     */
    private Runnable stopScanRun = new Runnable() {

        @Override
        public void run() {
            scanDevice(false);
            // Stops the scan first, then crossfades from the scanning panel to not-found and hides
            // the progress bar.
            refreshLayoutVisibility(3);
        }
    };

    private Drawable getButtonBack() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorPrimary());
        // A 100 dp radius is larger than half the button height, so the ends of each button are
        // fully rounded.
        drawable.setCornerRadius(dp2px(100));
        return drawable;
    }

}
