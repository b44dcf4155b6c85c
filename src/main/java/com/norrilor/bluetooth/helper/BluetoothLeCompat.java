/*
 * Wraps the legacy BluetoothAdapter LE scan API for one Activity. The constructor checks for BLE
 * support and gets the adapter; after that, scans run once for a set time, as a repeating on/off
 * cycle, or until they are stopped. Every start and stop goes through one synchronized toggle that
 * flips mScanning and reschedules itself on a main-looper Handler, and stopScan clears those
 * pending posts. An optional listener hears each start and stop, and optional service UUIDs filter
 * the results.
 */
package com.norrilor.bluetooth.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrilor.lib.log.Logger;

import java.util.UUID;

public class BluetoothLeCompat {
	private String toastMessage;
	private BluetoothAdapter mAdapter;
	private boolean mScanning = false;
	private LeScanCallback mCallback;
	private OnLeScanChangedListener mListener;
	/**
	 * Null means no service filter. The value is read at every scan start, so a change takes
	 * effect from the next start.
	 */
	private UUID[] serviceUuids;
	private Handler mHandler;

	/**
	 *
	 * @param message, Toast message
	 */
	public BluetoothLeCompat(Activity activity, LeScanCallback mCallback, String message) {
		this.mCallback = mCallback;
		this.toastMessage = message;
		this.serviceUuids = null;
		this.mListener = null;
		// The main looper makes delayed toggles run on the UI thread, whichever thread started the
		// scan.
		this.mHandler = new Handler(Looper.getMainLooper());
		checkBluetoothLeSupport(activity);
	}

	public void setServiceUuids(UUID[] uuids) {
		this.serviceUuids = uuids;
	}

	public void setOnLeScanChangedListener(OnLeScanChangedListener listener) {
		mListener = listener;
	}

	/**
	 * The toast appears only when a message was given; the activity is finished if the device
	 * lacks the BLE feature or has no adapter.
	 */
	private void checkBluetoothLeSupport(Activity activity) {
		/* use this check to determine whether BLE is supported on the device */
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if(!TextUtils.isEmpty(toastMessage)) Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
			activity.finish();
		}

		/* initializes a Bluetooth adapter */
		final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = bluetoothManager.getAdapter();

		/* check if bluetooth is supported on the device */
		if (mAdapter == null) {
			if(!TextUtils.isEmpty(toastMessage)) Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	public void setBluetoothEnabled(Activity activity, final int requestCode) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The result comes back to the activity's onActivityResult with this request code.
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@RequiresPermission(android.Manifest.permission.BLUETOOTH)
	public boolean isBluetoothEnabled() {
		return mAdapter.isEnabled();
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mAdapter;
	}
	
	@RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
	public void scanLeDeviceOnce(final long duration){
		// A wait of -1 means no restart: the timed stop posts nothing further.
		scanLeDevice(duration, -1);
	}
	
	@RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
	public void scanDeviceRegular(final long keep, final long wait){
		scanLeDevice(keep, wait);
	}
	
	@Deprecated
	@RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
	public void scanLeDeviceContinueTo() {
		scanLeDevice(-1, -1);
	}

	@RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
	private synchronized void scanLeDevice(final long keep, final long wait) {
		if (!mScanning) {
			mScanning = true;
			mAdapter.startLeScan(serviceUuids, mCallback);
			
			if(mListener != null) mListener.onScanStart();
			Logger.v("BluetoothAdapter, startLeScan");
			
			if (keep > 0) {
				mHandler.postDelayed(new Runnable() {
					@RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
					@Override
					public void run() {
						scanLeDevice(keep, wait);
					}

				}, keep);
			}
		} else {
			mScanning = false;
			mAdapter.stopLeScan(mCallback);

			if(mListener != null) mListener.onScanStop();
			Logger.v("BluetoothAdapter, stopLeScan");
			
			if (wait > 0) {
				mHandler.postDelayed(new Runnable() {
					@RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
					@Override
					public void run() {
						scanLeDevice(keep, wait);
					}

				}, wait);
			}
		}
	}

	@RequiresPermission(android.Manifest.permission.BLUETOOTH_ADMIN)
	public synchronized void stopScan() {
		// Removing every pending post first stops a scheduled toggle from restarting the scan
		// after this stop.
		mHandler.removeCallbacksAndMessages(null);
		if (mScanning) {
			mScanning = false;
			mAdapter.stopLeScan(mCallback);

			if(mListener != null) mListener.onScanStop();
			Logger.v("BluetoothAdapter, stopLeScan");
		}
	}

	public boolean isScanning() {
		Logger.v("isScanning, status " + mScanning);
		return mScanning;
	}
}
