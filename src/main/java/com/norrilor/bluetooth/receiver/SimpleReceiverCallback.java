/*
 * Gives each of the six callback methods here an empty body, so a subclass overrides only the
 * events it handles and the rest do nothing.
 */
package com.norrilor.bluetooth.receiver;

import java.util.UUID;

/**
 * No-op base to extend when only some GATT events matter.
 */
public class SimpleReceiverCallback implements BlueLeReceiverCallback {

    @Override
    public void onConnecting() {}

    @Override
    public void onConnected() {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onDiscoverService(boolean discoverSuccess) {}

    @Override
    public void onCharacteristicError() {}

    @Override
    public void dataChanged(UUID uuid, byte[] value) {}

}
