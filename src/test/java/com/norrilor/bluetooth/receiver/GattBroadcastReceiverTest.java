/*
 * Checks that a broadcast sent through the application context becomes a call on the
 * BlueLeReceiverCallback registered with BluetoothLeHelper.registerGattReceiver, and that no call
 * follows unregisterGattReceiver. The anonymous callback appends one text per invocation to a
 * shared list. A single equality check at the end therefore tests which callbacks ran, how often,
 * and in what order. Every broadcast goes through the broadcast helper, which drains the main
 * looper so that delivery finishes before the next intent is sent.
 */
package com.norrilor.bluetooth.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norrilor.bluetooth.common.SampleGattAttributes;
import com.norrilor.bluetooth.helper.BluetoothLeHelper;
import com.norrilor.bluetooth.service.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The service's broadcasts reach the measuring screen's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GattBroadcastReceiverTest {

    /**
     * Ordered record of callback invocations, compared whole at the end, so a callback that fires
     * twice or out of turn fails the test.
     */
    private final List<String> calls = new ArrayList<>();

    private final BlueLeReceiverCallback callback = new BlueLeReceiverCallback() {
        @Override
        public void onConnecting() {
            calls.add("connecting");
        }

        @Override
        public void onConnected() {
            calls.add("connected");
        }

        @Override
        public void onDisconnected() {
            calls.add("disconnected");
        }

        @Override
        public void onDiscoverService(boolean discoverSuccess) {
            // The expected list holds "services true" for ACTION_GATT_SERVICES_DISCOVERED and
            // "services false" for the unsuccessful action, because those two actions are sent in
            // that order.
            calls.add("services " + discoverSuccess);
        }

        @Override
        public void onCharacteristicError() {
            calls.add("error");
        }

        @Override
        public void dataChanged(UUID uuid, byte[] value) {
            // Arrays.toString prints signed bytes, so the 0xBC byte sent below appears as -68 in
            // the expected text.
            calls.add(uuid + " " + Arrays.toString(value));
        }
    };

    /**
     * Under Robolectric a sent broadcast waits on the main looper; idling it runs the receiver
     * now, so the calls list is complete before the next step.
     */
    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceBroadcastsReachTheRegisteredCallbackOnly() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeHelper.registerGattReceiver(app, callback);
        // The order of this array fixes the order of the expected list, with "disconnected" after
        // "error" because ACTION_GATT_DISCONNECTED is sent last here.
        for (String action : new String[]{BluetoothLeService.ACTION_GATT_CONNECTING,
                BluetoothLeService.ACTION_GATT_CONNECTED, BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED,
                BluetoothLeService.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL,
                BluetoothLeService.ACTION_GATT_CHARACTERISTIC_ERROR, BluetoothLeService.ACTION_GATT_DISCONNECTED}) {
            broadcast(new Intent(action));
        }
        // As BluetoothLeService.broadcastNotifyUpdate packs a notification.
        Bundle bundle = new Bundle();
        bundle.putByteArray(BluetoothLeService.ExtraByteValue, new byte[]{0x01, (byte) 0xBC, 0x02});
        bundle.putSerializable(BluetoothLeService.ExtraCharacteristicUUID,
                UUID.fromString(SampleGattAttributes.BC_BROADCAST_DATA));
        // The data broadcast follows the six state actions, so its entry is expected last.
        broadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE).putExtras(bundle));

        BluetoothLeHelper.unregisterGattReceiver(app);
        // This CONNECTED is sent after unregistering and must add nothing; a second "connected" in
        // the list would mean the receiver is still attached.
        broadcast(new Intent(BluetoothLeService.ACTION_GATT_CONNECTED));

        assertEquals(Arrays.asList("connecting", "connected", "services true", "services false", "error",
                "disconnected", SampleGattAttributes.BC_BROADCAST_DATA + " [1, -68, 2]"), calls);
    }
}
