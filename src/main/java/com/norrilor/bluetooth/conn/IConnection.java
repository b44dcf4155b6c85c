/*
 * Declares what a BLE link offers its callers: connecting by address, reconnecting, disconnecting,
 * reporting state and device identity, and reading, writing or subscribing to GATT
 * characteristics. The connect methods carry the BLUETOOTH permission annotation, so lint checks
 * that permission at their call sites.
 */
package com.norrilor.bluetooth.conn;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import java.util.List;

public interface IConnection {
	void disconnect();

	int getConnectionState();
	
	@RequiresPermission(android.Manifest.permission.BLUETOOTH)
	void connect(String address);
	
	@RequiresPermission(android.Manifest.permission.BLUETOOTH)
    void connectImmediately(String address);
	
	@RequiresPermission(android.Manifest.permission.BLUETOOTH)
    void reconnect();

	void setAutoConnect(boolean enabled);
	
	boolean isLinked();
	
	String getBluetoothDeviceAddress();
	
	String getBluetoothDeviceName();
	
	void setRefreshEnabled(boolean enabled);
	
	/**
	 * Characteristic arguments are marked non-null for the write, notify and read calls.
	 */
	void writeCharacteristic(@NonNull BluetoothGattCharacteristic characteristic, byte[] value);
	
	void setNotify(@NonNull BluetoothGattCharacteristic characteristic, boolean enabled);

	void readCharacteristic(@NonNull BluetoothGattCharacteristic characteristic);
	
	List<BluetoothGattService> getSupportedGattServices();

	BluetoothGattService getGattService(String uuid);
}
