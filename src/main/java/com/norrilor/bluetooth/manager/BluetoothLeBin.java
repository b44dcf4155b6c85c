/*
 * Wraps one IConnection for a bin device together with its battery level, charge state and an
 * arbitrary extra object. Connect calls are forwarded only when a connection is set, and reads,
 * writes and notification changes only while that connection reports linked. Otherwise they do
 * nothing. Query methods return null or an empty string when no connection is set. setConnection
 * must be called before connection calls have any effect, while the battery and charge fields work
 * on their own.
 */
package com.norrilor.bluetooth.manager;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.support.annotation.RequiresPermission;

import com.norrilor.bluetooth.conn.IConnection;
import com.norrilor.bluetooth.service.BluetoothLeService;
import com.norrilor.lib.log.Logger;

import java.util.List;

/**
 * 代表一个蓝牙BIN设备，实际上就是一个封装的{@link IConnection}连接
 * 调用某些方法(如connect())时需要蓝牙权限
 */
public class BluetoothLeBin {
    /**
     * Levels strictly below this percentage count as low. With the level clamped to 0..100, a
     * level of 9 is low and 10 is not.
     */
    private static final int LIMIT_LOW_BATTERY = 10;//百分之10报警
    public static final int State_DisCharge = 0x00;
    public static final int State_Charge = 0x01;

    /**
     * Percentage kept within 0..100 by setDeviceBattery. It starts at 0, so isLowBattery reports
     * true until a level is set.
     */
    private int mBinBattery;//电量
    private IConnection mConnection;//connection of this bin
    private Object mExtra;//额外信息
    /**
     * Holds only State_DisCharge or State_Charge, because setChargeState ignores any other value.
     */
    private int mBinState = State_DisCharge;//状态

    /**
     * Package-private, so instances are created only from within this package.
     */
    BluetoothLeBin() {
        Logger.i("BluetoothLeBin create!");
    }

    /**
     * 可用于存储BluetoothDevice等
     */
    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public void setConnection(IConnection connection) {
        mConnection = connection;
    }

    public IConnection getConnection() {
        return mConnection;
    }

    public boolean isLinked() {
        return mConnection != null && mConnection.isLinked();
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    public void connect(String address) {
        // Skipped when already linked, so a repeated connect does not start a second attempt. With
        // no connection set this does nothing.
        if (mConnection != null && !mConnection.isLinked()) {
            mConnection.connect(address);
        }
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    public void connectImmediately(String address) {
        if (mConnection != null && !mConnection.isLinked()) {
            mConnection.connectImmediately(address);
        }
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    public void reconnect() {
        // Unlike connect, this does not check isLinked and leaves that decision to the connection.
        if (mConnection != null) {
            mConnection.reconnect();
        }
    }

    public void disconnect() {
        // Asks to disconnect only when the service does not already report the disconnected state.
        if (mConnection != null && mConnection.getConnectionState() != BluetoothLeService.STATE_DISCONNECTED) {
            mConnection.disconnect();
        }
    }


    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] bytes) {
        // Does nothing unless linked and the characteristic is non-null, and the caller is not
        // told that the write was dropped.
        if (isLinked() && characteristic != null) {
            mConnection.writeCharacteristic(characteristic, bytes);
        }
    }


    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (isLinked() && characteristic != null) {
            mConnection.setNotify(characteristic, enabled);
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (isLinked() && characteristic != null) {
            mConnection.readCharacteristic(characteristic);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        mConnection.setRefreshEnabled(enabled);
    }

    public void setAutoConnect(boolean autoConnect) {
        mConnection.setAutoConnect(autoConnect);
    }

    //---------------------Connection的方法-----------------------------
    public List<BluetoothGattService> getSupportedGattServices() {//Connection的方法
        return mConnection == null ? null : mConnection.getSupportedGattServices();
    }

    public BluetoothGattService getGattService(String uuid) {//Connection的方法
        return mConnection == null ? null : mConnection.getGattService(uuid);
    }

    public String getBluetoothDeviceAddress() {//Connection的方法
        return mConnection == null ? "" : mConnection.getBluetoothDeviceAddress();
    }

    public String getBluetoothDeviceName() {//Connection的方法
        return mConnection == null ? "" : mConnection.getBluetoothDeviceName();
    }

    /**
     * Values other than the two state constants are ignored and the previous state is kept; for
     * example, 0x02 leaves the state unchanged.
     */
    public void setChargeState(int chargeState) {
        if (chargeState == State_DisCharge || chargeState == State_Charge) {
            mBinState = chargeState;
        }
    }

    public void setDeviceBattery(int chargeState, int batteryLevel) {
        setChargeState(chargeState);
        // The charge state is applied first, and the level is clamped afterwards: -5 becomes 0,
        // 150 becomes 100, and 42 stays 42.
        mBinBattery = Math.min(Math.max(batteryLevel, 0), 100);
    }

    public int getBinState() {
        return mBinState;
    }

    public boolean isCharging() {
        return getBinState() == BluetoothLeBin.State_Charge;
    }

    public boolean isLowBattery() {
        return mBinBattery < LIMIT_LOW_BATTERY;
    }
}
