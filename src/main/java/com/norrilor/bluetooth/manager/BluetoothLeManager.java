package com.norrilor.bluetooth.manager;

/**
 * Holds the one {@link BluetoothLeBin} of the process. It lives in the manager package because
 * only classes here can create a BluetoothLeBin.
 */
public class BluetoothLeManager {

    private static BluetoothLeBin sBluetooth;

    /**
     * Creates the bin on first use; every later call returns the same one.
     */
    public static synchronized BluetoothLeBin getBluetooth() {
        if (sBluetooth == null) {
            sBluetooth = new BluetoothLeBin();
        }
        return sBluetooth;
    }
}
