/*
 * Runs a bound Android service that owns one GATT client connection to a Bluetooth Low Energy
 * device and turns the stack's callbacks into broadcast intents. A client binds, calls initialize
 * to get the adapter, then calls connect with a context and address. The GATT callback updates the
 * shared connection state, broadcasts each change, and on connect starts service discovery by
 * itself. After discovery, clients look up services and read, write or subscribe to
 * characteristics; values from reads and notifications come back as ACTION_DATA_AVAILABLE
 * broadcasts carrying the raw bytes and the characteristic UUID. Every request and result is
 * written to the data log, using SampleGattAttributes names where it knows them, and unbinding
 * closes the GATT.
 */
package com.norrilor.bluetooth.service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.norrilor.bluetooth.common.SampleGattAttributes;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ArrayUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {
	/**
	 * Receivers must register for these exact action strings; all broadcasts go out through
	 * mContext.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_CONNECTING = "com.example.bluetooth.le.ACTION_GATT_CONNECTING";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL = "com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String ACTION_GATT_CHARACTERISTIC_ERROR = "com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR";
	public static final String ACTION_GATT_CONNECT_OTA = "com.example.bluetooth.le.ACTION_GATT_CONNECT_OTA";
	public static final String ACTION_GATT_DISCONNECTED_OTA = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_OTA";
	public static final String ACTION_GATT_SERVICES_DISCOVERED_OTA = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_OTA";
	public static final String ACTION_OTA_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_OTA_DATA_AVAILABLE";

	/**
	 * Codes held in mConnectionState and returned by getConnectionState; the callback and connect
	 * set them.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address and name of the last device given to connect; close and disconnect keep them, so
	 * reconnect can reuse the address. The name comes from device.getName() and may be null, which
	 * the logs then print as "null".
	 */
	private String mBluetoothDeviceAddress;
	private String mBluetoothDeviceName;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Written under the mGattCallback lock in the callbacks and read under the same lock by
	 * getConnectionState; connect sets it to STATE_CONNECTING when it sends a request.
	 */
	private int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Set on every connect call, including one that returns early, and used for every broadcast
	 * and by reconnect; it stays null until connect is first called.
	 */
	private Context mContext;
	/**
	 * When true, connect and disconnect ask the stack to drop its cached service table, so the
	 * next discovery reads services afresh.
	 */
	private boolean refreshEnabled = true;
	/**
	 * Passed as the autoConnect flag to connectGatt, so it only affects GATT objects created after
	 * it is set.
	 */
	private boolean autoConn = false;

	/**
	 * Sends an intent with no extras; receivers learn of the event only from its action.
	 */
	private void broadcastConnectionUpdate(final String action) {
		final Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The value is taken from the characteristic at broadcast time; receivers read it and the
	 * Serializable UUID back with the ExtraByteValue and ExtraCharacteristicUUID keys.
	 */
	private void broadcastNotifyUpdate(final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(ACTION_DATA_AVAILABLE);

		Bundle bundle = new Bundle();

		bundle.putByteArray(ExtraByteValue, characteristic.getValue());
		bundle.putSerializable(ExtraCharacteristicUUID, characteristic.getUuid());
		intent.putExtras(bundle);

		mContext.sendBroadcast(intent);
	}

	public final static String ExtraByteValue = "com.gojeAnd.lib.bluetooth.service.Extra_Byte_Value";
	public final static String ExtraCharacteristicUUID = "com.gojeAnd.lib.bluetooth.service.Extra_Characteristic_UUID";

	/**
	 * These callbacks run on a thread of the Bluetooth stack rather than the main thread, which is
	 * why mConnectionState is guarded by locking on this callback object.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			String dataLogAction;

			// The status argument is ignored; the branch depends only on newState. On connect the
			// order is: set state, broadcast, log, then start discovery, so receivers see
			// CONNECTED before any discovery result.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				synchronized (mGattCallback) {
					mConnectionState = STATE_CONNECTED;
				}
				broadcastConnectionUpdate(intentAction);

				dataLogAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
						          + "]: Connection established.";
				Logger.dataLog(dataLogAction);

				discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				intentAction = ACTION_GATT_DISCONNECTED;
				synchronized (mGattCallback) {
					mConnectionState = STATE_DISCONNECTED;
				}
				broadcastConnectionUpdate(intentAction);

				dataLogAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
						          + "]: Disconnected.";
				Logger.dataLog(dataLogAction);
			}

			// A separate if rather than an else-if, but newState can match only one of the three
			// branches, so at most one broadcast goes out per callback; any other state sends
			// nothing.
			if (newState == BluetoothGatt.STATE_CONNECTING) {

				intentAction = ACTION_GATT_CONNECTING;

				synchronized (mGattCallback) {
					mConnectionState = STATE_CONNECTING;
				}

				broadcastConnectionUpdate(intentAction);
				dataLogAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
						          + "]: Connection establishing.";
				Logger.dataLog(dataLogAction);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			String serviceAction;

			// On success, getSupportedGattServices and getGattService can return the discovered
			// services; any other status sends the unsuccessful action, with the error code only
			// in the log.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastConnectionUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				serviceAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
						            + "]: Service discovery status - Success.";
				Logger.dataLog(serviceAction);

			} else {
				broadcastConnectionUpdate(ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL);
				serviceAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
						            + "]: Service discovery status - Failed with error code: "
						            + status + ".";
				Logger.dataLog(serviceAction);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			String valueAction;

			// Notifications use the same ACTION_DATA_AVAILABLE action as successful reads. The
			// lookUp calls pass the UUID string as their own fallback, so an unknown UUID is
			// logged in its raw form.
			broadcastNotifyUpdate(characteristic);
			String serviceUuidString = characteristic.getService().getUuid().toString();
			String characteristicUuidString = characteristic.getUuid().toString();
			String serviceName = SampleGattAttributes.lookUp(serviceUuidString, serviceUuidString);
			String characteristicName = SampleGattAttributes.lookUp(
					characteristicUuidString, characteristicUuidString);
			String characteristicValue = ArrayUtils.byteArray2Hex(characteristic.getValue());

			valueAction = "[" + serviceName + "|" + characteristicName
					          + "]: Notification received with value, ["
					          + characteristicValue + "].";
			Logger.dataLog(valueAction);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			String serviceUuidString = characteristic.getService().getUuid().toString();
			String characteristicUuidString = characteristic.getUuid().toString();
			String serviceName = SampleGattAttributes.lookUp(serviceUuidString, serviceUuidString);
			String characteristicName = SampleGattAttributes.lookUp(
					characteristicUuidString, characteristicUuidString);
			String statusValue;

			// Only a failed write is broadcast, as ACTION_GATT_CHARACTERISTIC_ERROR with no
			// extras; a successful write is only logged.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				statusValue = "[" + serviceName + "|" + characteristicName
						              + "]: Write request status - Success.";
				Logger.dataLog(statusValue);
			} else {
				Intent intent = new Intent(ACTION_GATT_CHARACTERISTIC_ERROR);
				mContext.sendBroadcast(intent);
				statusValue = "[" + serviceName + "|" + characteristicName
						              + "]: Write request status - Failed with error code: " + status + ".";
				Logger.dataLog(statusValue);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			String serviceUuidString = characteristic.getService().getUuid().toString();
			String characteristicUuidString = characteristic.getUuid().toString();
			String serviceName = SampleGattAttributes.lookUp(serviceUuidString, serviceUuidString);
			String characteristicName = SampleGattAttributes.lookUp(
					characteristicUuidString, characteristicUuidString);
			String statusValue;

			// Only a successful read produces an ACTION_DATA_AVAILABLE broadcast and a log line;
			// any other status sends and logs nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastNotifyUpdate(characteristic);
				statusValue = "[" + serviceName + "|" + characteristicName + "]: Read request status - Success.";
				Logger.dataLog(statusValue);
			}
		}
	};

	/**
	 * Lets in-process clients get this service instance from the binder and call its methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@RequiresPermission(Manifest.permission.BLUETOOTH)
    public void connect(final Context context, final String address, final boolean realConnect) {
        mContext = context;
        if (mBluetoothAdapter == null || address == null) {
            return;
        }

        if (realConnect) {
            // close sets mBluetoothGatt to null, so the reuse branch below cannot match and a new
            // GATT is built.
            close();
        }

        if (!realConnect && mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Logger.dataLog("Trying to use an existing BluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
            }
        } else {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and nothing
            // here catches it.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device != null) {
                // A GATT kept for another address is closed before it is replaced. The state is
                // set first, so a connection callback that comes before connectGatt returns wins.
                close();
                synchronized (mGattCallback) {
                    mConnectionState = STATE_CONNECTING;
                }
                mBluetoothGatt = device.connectGatt(context, autoConn, mGattCallback);
                // The refresh is requested right after connectGatt, before the link is up, so the
                // discovery started on connect sees a fresh service table.
                if (refreshEnabled) {
                    refreshDeviceCache(mBluetoothGatt);
                }
                mBluetoothDeviceAddress = address;
                mBluetoothDeviceName = device.getName();
                String connectionAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
                        + "]: Connection request sent.";
                Logger.dataLog(connectionAction);
            }
        }
    }
	
	@RequiresPermission(Manifest.permission.BLUETOOTH)
    public void reconnect(){
		// Acts only from STATE_DISCONNECTED with a remembered address and context, and passes true
		// so a fresh GATT is always built.
		if(mBluetoothDeviceAddress != null && mContext != null && mConnectionState == STATE_DISCONNECTED) {
			connect(mContext, mBluetoothDeviceAddress, true);
		}
    }

	/**
	 * Only sends the request: mConnectionState changes, and ACTION_GATT_DISCONNECTED is broadcast,
	 * later from the callback. The GATT stays open until close is called.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}

		if (refreshEnabled){
			refreshDeviceCache(mBluetoothGatt);
		}
		mBluetoothGatt.disconnect();
		String disconnectionAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
				                             + "]: Disconnection request sent.";
		Logger.dataLog(disconnectionAction);

	}
	
    // Calls the hidden BluetoothGatt.refresh() via reflection to clear the cached services.
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            // Any failure here, including the method not existing, is caught and reported as
            // false; success returns the Boolean result of refresh.
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                boolean refreshed = ((Boolean) refresh.invoke(gatt)).booleanValue();
                Logger.d("Refresh Device BluetoothGatt Cache - " + refreshed);
                return refreshed;
            }
        }
        catch (Exception e) {
        	Logger.i("An exception occurred while refreshing device");
        }
        return false;
    }
    
	public void setRefreshEnabled(final boolean enabled){
		refreshEnabled = enabled;
	}

    public void setAutoConnect(final boolean enabled){
        autoConn = enabled;
    }

	/**
	 * Called from onConnectionStateChange once connected, and results arrive in
	 * onServicesDiscovered. The boolean from discoverServices is ignored, so a request the stack
	 * rejects produces no broadcast.
	 */
	private void discoverServices() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}

		String serviceDiscoveryAction = "[" + mBluetoothDeviceName + "|" + mBluetoothDeviceAddress
				                                + "]: Service discovery request sent.";
		Logger.dataLog(serviceDiscoveryAction);
		mBluetoothGatt.discoverServices();
	}

	/**
	 * Returns null while no GATT exists; before discovery finishes, the list may not hold the
	 * device's services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}
	
	/**
	 * strUUID must be a valid UUID string or UUID.fromString throws; returns null with no GATT or
	 * when the service is absent.
	 */
	public BluetoothGattService getGattService(final String strUUID) {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getService(UUID.fromString(strUUID));
	}	

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}

		String serviceUuidString = characteristic.getService().getUuid().toString();
		String characteristicUuidString = characteristic.getUuid().toString();
		String serviceName = SampleGattAttributes.lookUp(serviceUuidString, serviceUuidString);
		String characteristicName = SampleGattAttributes.lookUp(characteristicUuidString,
				characteristicUuidString);

		final int charaProp = characteristic.getProperties();
		// The request is sent only if the characteristic declares the read property; otherwise
		// nothing happens and no broadcast follows. The result arrives in onCharacteristicRead.
		if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
			String readRequestAction = "[" + serviceName + "|" + characteristicName
					                           + "]: Read request sent.";
			Logger.dataLog(readRequestAction);
			mBluetoothGatt.readCharacteristic(characteristic);
        }
	}

	public void writeCharacteristic(@NonNull BluetoothGattCharacteristic characteristic, byte[] byteArray) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}

		String serviceUuidString = characteristic.getService().getUuid().toString();
		String characteristicUuidString = characteristic.getUuid().toString();
		String serviceName = SampleGattAttributes.lookUp(serviceUuidString, serviceUuidString);
		String characteristicName = SampleGattAttributes.lookUp(characteristicUuidString, characteristicUuidString);
		String characteristicValue = ArrayUtils.byteArray2Hex(byteArray);

		final int charaProp = characteristic.getProperties();
		// Either write property is enough. setValue runs just before the write because
		// writeCharacteristic sends the characteristic's current stored value; without that, the
		// old value would go out.
		if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
			String writeRequestAction = "[" + serviceName + "|" + characteristicName
					                            + "]: Write request sent with value, [" + characteristicValue + "].";
			Logger.dataLog(writeRequestAction);

			characteristic.setValue(byteArray);
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}

		// The standard Client Characteristic Configuration descriptor; writing it tells the remote
		// device to start or stop sending notifications.
		String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
		String serviceUuidString = characteristic.getService().getUuid().toString();
		String characteristicUuidString = characteristic.getUuid().toString();
		String serviceName = SampleGattAttributes.lookUp(serviceUuidString, serviceUuidString);
		String characteristicName = SampleGattAttributes.lookUp(characteristicUuidString, characteristicUuidString);

		// If the characteristic has no such descriptor, only the local registration below changes
		// and the remote device is not told.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
		if (descriptor != null) {
			String descriptorName = SampleGattAttributes.lookUp(descriptorUuid, descriptorUuid);

			if (enabled) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);

				String writeRequestAction = "[" + serviceName + "|" + characteristicName + "|" + descriptorName
                                                    + "]: Write request sent with value, ["
                                                    + ArrayUtils.byteArray2Hex(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                                    + "].";
				Logger.dataLog(writeRequestAction);
			}else {
				descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);

				String writeRequestAction = "[" + serviceName + "|" + characteristicName + "|" + descriptorName
                                                    + "]: Write request sent with value, ["
                                                    + ArrayUtils.byteArray2Hex(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
                                                    + "].";
				Logger.dataLog(writeRequestAction);
			}
		}

		if (enabled){
			String notificationAction = "[" + serviceName + "|" + characteristicName
					                            + "]: Start notification request sent.";
			Logger.dataLog(notificationAction);
		} else {
			String notificationAction = "[" + serviceName + "|" + characteristicName
					                            + "]: Stop notification request sent.";
			Logger.dataLog(notificationAction);
		}
		// Runs in both cases, after the descriptor write is queued; it registers locally so that
		// onCharacteristicChanged is delivered for this characteristic.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	/**
	 * Locks the same object the callbacks write under, so the caller sees the latest state a
	 * callback set.
	 */
	public int getConnectionState() {
		synchronized (mGattCallback) {
			return mConnectionState;
		}
	}

    public String getBluetoothDeviceAddress(){
        return mBluetoothDeviceAddress;
    }

	public String getBluetoothDeviceName(){
		return mBluetoothDeviceName;
	}

	/**
	 * After this, discovery, reads, writes and notification setup return early until connect
	 * builds a new GATT; the address and name are kept.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.i("BluetoothLeService onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		Logger.i("BluetoothLeService onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Must succeed before connect and the GATT methods, which all return early while
	 * mBluetoothAdapter is null. A repeat call keeps the manager but fetches the adapter again.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Logger.e("Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Logger.e("Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("BluetoothLeService onCreate");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("BluetoothLeService onDestroy");
    }
}
