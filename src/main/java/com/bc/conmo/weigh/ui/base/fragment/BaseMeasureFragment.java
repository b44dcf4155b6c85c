/*
 * Shared measuring screen for a Bluetooth LE scale, parameterised by the user data type. On resume
 * it registers a GATT receiver. If already linked, it enables services and shows the measuring
 * layer; otherwise it starts an LE scan that stops itself after SCAN_PERIOD_TIMEOUT and shows the
 * cannot-connect layer. Subclasses pick the scanned device, enable services and parse notified
 * values, while the receiver callback routes connection events to refreshLayoutVisibility, which
 * keeps at most one of four layers visible. onPause undoes the scanning, the receiver registration
 * and any repeating write.
 */
package com.bc.conmo.weigh.ui.base.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.UserData;
import com.bc.conmo.weigh.ui.common.MeasureActivity;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.Command;
import com.bc.conmo.weigh.view.WeightMeasureView;
import com.norrilor.bluetooth.helper.BluetoothLeHelper;
import com.norrilor.bluetooth.manager.BluetoothLeBin;
import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.norrilor.bluetooth.receiver.BlueLeReceiverCallback;
import com.norrilor.bluetooth.receiver.GattBroadcastReceiver;
import com.norrilor.bluetooth.receiver.SimpleReceiverCallback;
import com.norrilor.lib.log.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public abstract class BaseMeasureFragment<T extends UserData> extends BaseFragment<MeasureActivity> {

	/**
	 * Scan limit in milliseconds; when it is reached, stopScanRun ends the scan and shows the
	 * failure layer.
	 */
	protected static long SCAN_PERIOD_TIMEOUT = 30000;

	protected BluetoothAdapter mBluetoothAdapter;
	protected BluetoothLeBin mBluetooth;
	protected DeviceData mDevice;
	protected T mUserData;
	/**
	 * Company code of the current device, left at 0 when there is none; it forms part of the
	 * preference key written by saveUnitInMeasure.
	 */
	protected int mCompany;

	/**
	 * Repeating writer that onPause removes from mHandler; this class never posts it itself.
	 */
	protected BaseMeasureFragment<T>.SecurityRunnable mSecurity;
	protected BluetoothGattCharacteristic mWriteCharacteristic;
	protected Handler mHandler = new Handler();

	protected LinearLayout mLayoutMeasurePrepare;
	protected RelativeLayout mLayoutMeasure;
	protected RelativeLayout mLayoutCannotConn;
	protected RelativeLayout mLayoutDisconnect;

	protected ImageButton mImageButton;

	protected TextView mTextPrepare;
	protected TextView mTextPrepareTip;
	protected WeightMeasureView mWeightMeasure;
	protected TextView mWeightValue;
	protected TextView mWeightUnit;
	protected TextView mWeightText;
	protected TextView mTextCannotConn;
	protected Button mTryAgain;

	protected RelativeLayout mCauseCannotConn;
	protected TextView mToDevice;
	protected ImageView mImagePrepare;
	protected Queue<Command> mCommands = new LinkedList<>();

	/**
	 * Counts failures shown by layer 3. At 0, a failure offers the retry button and raises the
	 * count to 1. At 1, the next failure shows the causes instead and the count stays at 1.
	 */
	private int mScanLimit; // scan device drop the times
	/**
	 * Guards scanDevice so that start and stop are each issued at most once per scan.
	 */
	private boolean mScanning = false;
	/**
	 * True between onConnected and onDisconnected; it decides whether a disconnect shows layer 4
	 * or triggers a reconnect.
	 */
	private boolean isConnected = false;
	protected boolean isReadyConn = true;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_measure;
	}

	@Override
	protected void findViews(View view) {
		mLayoutMeasurePrepare = (LinearLayout) view.findViewById(R.id.measure_prepare_layout);
		mLayoutMeasure = (RelativeLayout) view.findViewById(R.id.measure_layout);
		mLayoutCannotConn = (RelativeLayout) view.findViewById(R.id.cannot_connect_layout);
		mLayoutDisconnect = (RelativeLayout) view.findViewById(R.id.disconnect_layout);
		mTextPrepare = (TextView) view.findViewById(R.id.measure_prepare);
		mTextPrepareTip = (TextView) view.findViewById(R.id.measure_prepare_tip);
		mImagePrepare = (ImageView) view.findViewById(R.id.measure_prepare_image);
		mWeightMeasure = (WeightMeasureView) view.findViewById(R.id.weight_measure);
		mWeightValue = (TextView) view.findViewById(R.id.weight_value);
		mWeightUnit = (TextView) view.findViewById(R.id.weight_unit);
		mWeightText = (TextView) view.findViewById(R.id.measure_text);
		mTryAgain = (Button) view.findViewById(R.id.try_again);
		mTextCannotConn = (TextView) view.findViewById(R.id.cannot_connect);
		mCauseCannotConn = (RelativeLayout) view.findViewById(R.id.cause_cannot_connect);
		mToDevice = (TextView) view.findViewById(R.id.toDevice);
	}

	@Override
	protected void initToolbar(View view) {
		mImageButton = (ImageButton) view.findViewById(R.id.image_button);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
	}

	protected abstract void initConfig();

	@Override
	protected void init(View view) {
		// initViews needs mTryAgain already found, and initOthers runs last, so initConfig cannot
		// yet rely on mBluetooth, mBluetoothAdapter or mDevice.
		super.init(view);
		initViews();
		initConfig();
		initOthers();
	}

	private void initViews() {
		mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the scan and returns to the prepare layer, which now shows the
				// try-again wording because mScanLimit is no longer 0.
				isReadyConn = true;
				scanDevice(true);
				refreshLayoutVisibility(1);
			}
		});
	}

	private void initOthers() {
		BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mBluetooth = BluetoothLeManager.getBluetooth();
		mDevice = AppManager.getInstance().getDevice();
		if (mDevice != null) {
			mCompany = mDevice.getCompanyCode();
		}
		mScanLimit = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		BluetoothLeHelper.registerGattReceiver(getActivity(), receiverCallback);
		// The link may already be up; then services are enabled again and the measuring layer
		// replaces the prepare layer after 400 ms.
		isConnected = mBluetooth.isLinked();
		if (isConnected) {
			branchDiscoverService(true);
			branchSendCommand();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayoutVisibility(2);
				}
			}, 400);
		} else {
			isReadyConn = true;
			scanDevice(true);
		}
		// Runs in both branches, so the prepare layer is always shown first.
		refreshLayoutVisibility(1);
	}

	@Override
	public void onPause() {
		// Mirrors onResume: notifications are turned off, the scan is stopped with its timeout
		// cancelled, the receiver is unregistered and the repeating writer is removed.
		branchDiscoverService(false);
		scanDevice(false);
		BluetoothLeHelper.unregisterGattReceiver(getActivity());
		if (mSecurity != null) {
			mHandler.removeCallbacks(mSecurity);
		}
		super.onPause();
	}

	/**
	 * Both overloads display the weight in the global unit AppUnit.Weight, which saveUnitInMeasure
	 * updates.
	 */
	protected void refreshWeight(int decimalPoint, float kg) {
		mWeightValue.setText(AppUnit.getWeightText(decimalPoint, kg));
		mWeightUnit.setText(AppUnit.getWeightUnitText(AppUnit.Weight));
	}

	protected void refreshWeight(String pattern, float kg) {
		mWeightValue.setText(AppUnit.getWeightText(pattern, kg));
		mWeightUnit.setText(AppUnit.getWeightUnitText(AppUnit.Weight));
	}

	/**
	 * Hides all four layers, then shows the one named by code: 1 prepare, 2 measure, 3 cannot
	 * connect, 4 disconnected. Any other code leaves all four hidden.
	 */
	protected void refreshLayoutVisibility(int code) {
		mLayoutMeasurePrepare.setVisibility(View.INVISIBLE);
		mLayoutMeasure.setVisibility(View.INVISIBLE);
		mLayoutCannotConn.setVisibility(View.INVISIBLE);
		mLayoutDisconnect.setVisibility(View.INVISIBLE);
		switch (code) {
			case 1: // 准备连接层
				mLayoutMeasurePrepare.setVisibility(View.VISIBLE);
				mTextPrepare.setText(mScanLimit == 0 ? R.string.measure_prepare : R.string.measure_prepare_again);
				break;
			case 2: // 测量层
				mLayoutMeasure.setVisibility(View.VISIBLE);
				mWeightMeasure.startScan();
				break;
			case 3: // 连接失败层
				mLayoutCannotConn.setVisibility(View.VISIBLE);
				if (mScanLimit < 1) {
					mTextCannotConn.setText(R.string.try_again_text);
					mTryAgain.setVisibility(View.VISIBLE);
					mCauseCannotConn.setVisibility(View.INVISIBLE);
					mScanLimit++;
				} else {
					mTextCannotConn.setText(R.string.sorry_cannot_connect);
					mTryAgain.setVisibility(View.INVISIBLE);
					mCauseCannotConn.setVisibility(View.VISIBLE);
				}
				break;
			case 4: // 连接断开层
				mLayoutDisconnect.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	protected abstract void branchDiscoverService(boolean enable);

	protected abstract void branchDataChanged(UUID serviceUUID, byte[] values);

	protected abstract void findDeviceByLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

	protected class SecurityRunnable implements Runnable {
		private BluetoothGattCharacteristic characteristic;
		private byte[] command;
		/**
		 * Write period in milliseconds; run writes the command and then reposts itself, so it
		 * repeats until removed from mHandler.
		 */
		public static final long delay = 400; // 0.4秒

		public SecurityRunnable(BluetoothGattCharacteristic characteristic, byte[] command) {
			this.characteristic = characteristic;
			this.command = command;
		}

		@Override
		public void run() {
			mBluetooth.writeCharacteristic(characteristic, command);
			mHandler.postDelayed(this, delay);
		}
	}

	/**
	 * Starting while already scanning, or stopping while idle, does nothing. Starting schedules
	 * stopScanRun, and stopping cancels it so that a finished scan does not later show the failure
	 * layer.
	 */
	protected void scanDevice(final boolean enable) {
		if (enable) {
			if (!mScanning) {
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				Logger.i("Scan bluetooth Le, status - " + mScanning);
				mHandler.postDelayed(stopScanRun, SCAN_PERIOD_TIMEOUT);
			}
		} else {
			if (mScanning) {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				Logger.i("Scan bluetooth Le, status - " + mScanning);
				mHandler.removeCallbacks(stopScanRun);
			}
		}
	}

	/**
	 * Passes each scan result straight to the subclass; the same object must be handed to
	 * stopLeScan to end the scan.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] record) {
			findDeviceByLeScan(bluetoothDevice, rssi, record);
		}
	};

	private Runnable stopScanRun = new Runnable() {
		@Override
		public void run() {
			scanDevice(false);
			refreshLayoutVisibility(3);
		}
	};

	protected BlueLeReceiverCallback receiverCallback = new SimpleReceiverCallback() {
		@Override
		public void onConnected() {
			isConnected = true;
		}

		@Override
		public void onDisconnected() {
			// A disconnect without a prior onConnected counts as a failed attempt and is retried
			// with reconnect.
			if (isConnected) {
				isConnected = false;
				refreshLayoutVisibility(4);
			} else {
				mBluetooth.reconnect();
			}
		}

		@Override
		public void onDiscoverService(boolean status) {
			// Service discovery is when the measuring layer appears; status is not checked.
			refreshLayoutVisibility(2);
			branchDiscoverService(true);
			branchSendCommand();
		}

		@Override
		public void dataChanged(UUID serverUUID, byte[] values) {
			branchDataChanged(serverUUID, values);
		}
	};

	protected void branchSendCommand() {
		try {
			// The base version only waits 400 ms on the calling thread, which is the main thread
			// when called from onResume.
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private GattBroadcastReceiver mGattBroadcastReceiver;

	/**
	 * 测量中记录用户选择的单位
	 *
	 * @param command
	 */
	protected void saveUnitInMeasure(int command) {
		// The key joins scale, company code and LastWeightUnit; for example, scale Fat with
		// company 3 gives Fat3LastWeightUnit. The value stored is the unit's display text.
		AppUnit.Weight = AppUnit.command2WeightUnit(command);
		final String saveUnitKey = mActivity.getScale()
				.concat(String.valueOf(mCompany))
				.concat("LastWeightUnit");
		mAppSharedPref.edit().putString(
				saveUnitKey,
				AppUnit.getWeightUnitText(AppUnit.Weight)
		).apply();
	}
}
