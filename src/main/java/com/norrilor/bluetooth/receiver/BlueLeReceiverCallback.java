/*
 * Receives connection lifecycle, service discovery, characteristic error and incoming data events
 * from GattBroadcastReceiver.
 */
package com.norrilor.bluetooth.receiver;

import java.util.UUID;

public interface BlueLeReceiverCallback {
    void onConnecting();

    void onConnected();

    void onDisconnected();

    void onDiscoverService(boolean discoverSuccess);

    void onCharacteristicError();

    void dataChanged(UUID uuid, byte[] value);
}
