/*
 * Turns GATT broadcasts into calls on a BlueLeReceiverCallback. getGattIntentFilter lists the
 * seven actions that onReceive handles, so registering the receiver with that filter delivers
 * exactly those events. onReceive maps each action to one callback method, and both discovery
 * actions feed onDiscoverService with true or false. Data broadcasts carry the characteristic UUID
 * and the byte value as intent extras.
 */
package com.norrilor.bluetooth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.UUID;

public class GattBroadcastReceiver extends BroadcastReceiver {
    /**
     * May be null, in which case onReceive ignores every broadcast.
     */
    private BlueLeReceiverCallback mCallback;

    public GattBroadcastReceiver(BlueLeReceiverCallback callback) {
        this.mCallback = callback;
    }

    /**
     * These action strings must match the cases in onReceive. An action added to only one side is
     * either never delivered or delivered and then ignored.
     */
    public static IntentFilter getGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (mCallback != null) {
            // An action not listed here falls through the switch without any callback.
            switch (action) {
                case "com.example.bluetooth.le.ACTION_GATT_CONNECTING":
                    mCallback.onConnecting();
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_CONNECTED":
                    mCallback.onConnected();
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED":
                    mCallback.onDisconnected();
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                    // Success and failure of service discovery arrive as separate actions but
                    // share one callback that takes a flag.
                    mCallback.onDiscoverService(true);
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL":
                    mCallback.onDiscoverService(false);
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR":
                    mCallback.onCharacteristicError();
                    break;
                case "com.example.bluetooth.le.ACTION_DATA_AVAILABLE":
                    // Reads the value bytes and the characteristic UUID from the extras by their
                    // keys. The UUID was stored as a Serializable and is cast back here.
                    final Bundle bundle = intent.getExtras();
                    byte[] value = bundle.getByteArray("com.gojeAnd.lib.bluetooth.service.Extra_Byte_Value");
                    UUID uuid = (UUID) bundle.getSerializable("com.gojeAnd.lib.bluetooth.service.Extra_Characteristic_UUID");
                    mCallback.dataChanged(uuid, value);
                    break;
            }
        }
    }
}
