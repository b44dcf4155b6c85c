/*
 * Launch screen that, after a 2000 ms delay, decides which screen opens next and then finishes
 * itself. The activity is its own `Runnable`: `onCreate` and `onResume` post it to a main-thread
 * `Handler`, and `onPause` removes it, so routing runs only while the splash is visible. `run()`
 * reads the last account, guide flag, device address, scale category and last user id from
 * "AppSharedPreferences". It looks the device and user up in `DatabaseManager` and stores the
 * matches in the `AppManager` singleton before the next activity starts. The outcome is the device
 * chooser, user setup, or the scale screen.
 */
package com.bc.conmo.weigh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.utils.Config;

public class SplashActivity extends AppCompatActivity implements Runnable {

    private DatabaseManager mDb;
    private SharedPreferences mAppSharedPref;
    /**
     * This falls back to the guest account id when no account was saved, and it scopes every
     * database lookup below.
     */
    private int mAccountId;
    /**
     * "AppGuide" defaults to true, so a first launch counts as a guided run.
     */
    private boolean isGuide;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mAppSharedPref = getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        mDb = DatabaseManager.getInstance(getApplicationContext());
        mAccountId = mAppSharedPref.getInt("LastAccount", Config.DefaultAccountId_Guest);
        isGuide = mAppSharedPref.getBoolean("AppGuide", true);
        if (isGuide) {
            // Both branches post the same 2000 ms delay. `onResume`, which follows `onCreate`,
            // removes this post and posts again, so the wait effectively counts from resume.
            mHandler.postDelayed(this, 2000);
        } else {
            mHandler.postDelayed(this, 2000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing that onPause stopped is posted again, with the same delay, when the user returns.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops `run()` from starting another screen and finishing the
        // splash while it is in the background.
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        String lastDeviceAddress = mAppSharedPref.getString("LastDeviceAddress", "");
        // Only a guided run with no saved device address goes straight to the device chooser. Once
        // an address has been saved, the device lookup runs even if "AppGuide" is still true.
        if (isGuide && lastDeviceAddress.isEmpty()) {
            startDeviceManager();
        } else {
            // get device
            DeviceData device = mDb.queryDeviceByAddress(mAccountId, lastDeviceAddress);
            int category;
            if (device != null) {
                AppManager.getInstance().setDevice(device);
                category = device.getCategory();
                // Saving the category lets a later launch pick the same screen even if the device
                // lookup then returns null.
                mAppSharedPref.edit().putInt("LastAppScale", category).apply();
            } else {
                // Example: no device found and "LastAppScale" never written gives
                // `Config.DefaultScaleType`.
                category = mAppSharedPref.getInt("LastAppScale", Config.DefaultScaleType);
            }
            // 0 = baby scale, 1 = fat scale
            switch (category) {
                case Config.TypeScaleBaby:
                    startBaby();
                    break;
                case Config.TypeScaleFat:
                    startFat();
                    break;
                // Other categories have no scale screen, so the device choice opens.
                default:
                    startDeviceManager();
                    break;
            }
        }

    }

    /**
     * start DeviceActivity and shown scale devices
     */
    private void startDeviceManager() {
        // default start with choose scale
        Intent intent = new Intent(this, DeviceActivity.class);
        // The string extra "ExtraDevice" carries the value "DeviceChoiceFragment" for
        // `DeviceActivity` to read. `finish()` keeps the splash off the back stack.
        intent.putExtra("ExtraDevice",
                "DeviceChoiceFragment");
        startActivity(intent);
        finish();
    }

    /**
     * load the last fat user and start ScaleActivity, or UserActivity if there is none
     */
    private void startFat() {
        // The key is "FatLastUser", and -1 is the default when no fat user was saved. Whenever the
        // query returns null, user setup opens instead of the scale.
        int userId = mAppSharedPref
                .getInt("Fat".concat("LastUser"), -1);

        // A user found here is placed in `AppManager` before `ScaleActivity` starts, so that
        // screen has a current user.
        FatUserData user = mDb.queryFatUser(mAccountId, userId);
        if (user == null) {
            startPersonalSet();
        } else {
            AppManager.getInstance().setFatUser(user);
            startScale();
        }
    }

    /**
     * load the last baby user and start ScaleActivity, or UserActivity if there is none
     */
    private void startBaby() {
        // Same flow as `startFat` under the key "BabyLastUser": a null query result leads to user
        // setup, otherwise the baby user goes into `AppManager`.
        int userId = mAppSharedPref
                .getInt("Baby".concat("LastUser"), -1);
        BabyUserData user = mDb.queryBabyUser(mAccountId, userId);
        if (user == null) {
            startPersonalSet();
        } else {
            AppManager.getInstance().setBabyUser(user);
            startScale();
        }
    }

    /**
     * start UserActivity and shown as set personal
     */
    private void startPersonalSet() {
        Intent intent = new Intent(this, UserActivity.class);
        // Both boolean extras are set to true for `UserActivity` to read, marking personal setup
        // and first setup.
        intent.putExtra("ExtraPersonal", true);
        intent.putExtra("ExtraPersonalFirst", true);
        startActivity(intent);
        finish();
    }

    /**
     * start ScaleActivity
     */
    private void startScale() {
        Intent intent = new Intent(this, ScaleActivity.class);
        // With `FLAG_ACTIVITY_CLEAR_TOP`, an existing `ScaleActivity` in the task is brought
        // forward and the activities above it are cleared. `finish()` then drops the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
