/*
 * Adapts the IConnection API onto one BluetoothLeService instance by forwarding every call. It
 * adds only the context for connects and a state comparison for isLinked. All connection state
 * lives in the wrapped service; this object keeps only the context and service references it was
 * built with, so it works only as long as that service instance does.
 */
package com.norrilor.bluetooth.conn;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.support.annotation.NonNull;

import com.norrilor.bluetooth.service.BluetoothLeService;

import java.util.List;

public class BluetoothLeConn implements IConnection{
	private Context mContext;
	private BluetoothLeService mService;
	
	public BluetoothLeConn(Context context, BluetoothLeService service) {
		mContext = context;
		mService = service;
	}
	
	@Override
	public void connect(String address) {
		// The false flag selects the normal connect path; connectImmediately passes true for the
		// same address.
		mService.connect(mContext, address, false);
	}

	@Override
	public void connectImmediately(String address) {
		mService.connect(mContext, address, true);
	}

	@Override
	public void reconnect() {
		mService.reconnect();
	}

	@Override
	public void disconnect() {
		mService.disconnect();
	}

	@Override
	public boolean isLinked() {
		return getConnectionState() == BluetoothLeService.STATE_CONNECTED;
	}

	@Override
	public int getConnectionState()
	{
		// The raw state integer from the service; isLinked compares it against STATE_CONNECTED.
		return mService.getConnectionState();
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		mService.setRefreshEnabled(enabled);
	}

	@Override
	public void setAutoConnect(boolean enabled) {
		mService.setAutoConnect(enabled);
	}

	@Override
	public String getBluetoothDeviceAddress() {
		return mService.getBluetoothDeviceAddress();
	}

	@Override
	public String getBluetoothDeviceName() {
		return mService.getBluetoothDeviceName();
	}

	@Override
	public void writeCharacteristic(@NonNull BluetoothGattCharacteristic characteristic, byte[] value) {
		mService.writeCharacteristic(characteristic, value);
	}

	@Override
	public void setNotify(@NonNull BluetoothGattCharacteristic characteristic, boolean enabled) {
		// The interface name setNotify maps onto the service's setCharacteristicNotification.
		mService.setCharacteristicNotification(characteristic, enabled);
	}

	@Override
	public void readCharacteristic(@NonNull BluetoothGattCharacteristic characteristic) {
		mService.readCharacteristic(characteristic);
	}

	@Override
	public List<BluetoothGattService> getSupportedGattServices()
	{
		return mService.getSupportedGattServices();
	}

	@Override
	public BluetoothGattService getGattService(String uuid)
	{
		return mService.getGattService(uuid);
	}
	
}
