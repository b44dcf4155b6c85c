package com.norrilor.bluetooth.helper;

/**
 * Told when {@link BluetoothLeCompat} starts or stops an LE scan.
 */
public interface OnLeScanChangedListener {
    void onScanStart();

    void onScanStop();
}
