/*
 * Checks how AppAgreementCompat.getDeviceFromLeScan turns a device and its advertisement bytes
 * into a DeviceData row, which the test compares as a single string of account, address, name and
 * company/category/type. Advertisements that carry the agreement block are named by their company,
 * category and type. Some device names are accepted without the block, and anything else gives
 * null. Devices come from Robolectric's Bluetooth adapter with one fixed address and a name set
 * through the shadow.
 */
package com.bc.conmo.weigh.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.bc.conmo.weigh.data.DeviceData;
import com.norrilor.scale.JiaYuSx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A scan result classified into a device row.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAgreementCompatTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private final byte[] noAgreement = {0x02, 0x01, 0x06};

    @Before
    public void setUp() {
        JiaYuSx.initConfig();
    }

    private static BluetoothDevice device(String name) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(ADDRESS);
        // Null is also accepted here, which lets a test check that a nameless device gives no row.
        shadowOf(device).setName(name);
        return device;
    }

    /** Advertisement with a valid agreement block: stable 70.0 kg. */
    private static byte[] advert(int company, int category, int type) {
        // The company, category and type arguments land at indexes 8, 13 and 14, and every other
        // byte is fixed.
        return new byte[]{0x02, 0x01, 0x06, 0x0D, (byte) 0xFF, 0, 0, 0, (byte) company, 0x03,
                0x02, (byte) 0xBC, 0, (byte) category, (byte) type, 0x04, 0x78};
    }

    private static String row(DeviceData d) {
        return d.getAccountId() + " " + d.getAddress() + " " + d.getName() + " "
                + d.getCompanyCode() + "/" + d.getCategory() + "/" + d.getType();
    }

    @Test
    public void scanResultsBecomeDeviceRows() {
        // Each row starts with -1 because the last argument passed to getDeviceFromLeScan becomes
        // the account id, and the advertised name BLE is replaced by the model name.
        assertEquals("-1 " + ADDRESS + " S1 3/1/1",
                row(AppAgreementCompat.getDeviceFromLeScan(device("BLE"), advert(3, 1, 1), -1)));
        assertEquals("-1 " + ADDRESS + " B36 1/0/1",
                row(AppAgreementCompat.getDeviceFromLeScan(device("BLE"), advert(1, 0, 1), -1)));
        assertEquals("-1 " + ADDRESS + " W20 1/1/1",
                row(AppAgreementCompat.getDeviceFromLeScan(device("BLE"), advert(1, 1, 1), -1)));
        assertEquals("-1 " + ADDRESS + " W66 1/1/2",
                row(AppAgreementCompat.getDeviceFromLeScan(device("BLE"), advert(1, 1, 2), -1)));
        // JiaYu (company 0) keeps its advertised name.
        assertEquals("-1 " + ADDRESS + " BLE 0/1/0",
                row(AppAgreementCompat.getDeviceFromLeScan(device("BLE"), advert(0, 1, 0), -1)));
    }

    @Test
    public void namedScalesNeedNoAgreementBlock() {
        // An accepted name need not start the string, as x JYSXwx_TL shows, and each one maps to
        // 2/1/0 with its own name kept.
        for (String name : new String[]{"JiaYuShunXin_WeChat", "SMART SCALE 1", "SMODO_INBODY", "x JYSXwx_TL"}) {
            assertEquals("-1 " + ADDRESS + " " + name + " 2/1/0",
                    row(AppAgreementCompat.getDeviceFromLeScan(device(name), noAgreement, -1)));
        }
        assertEquals("-1 " + ADDRESS + " W62 1/1/255",
                row(AppAgreementCompat.getDeviceFromLeScan(device("YoHealth-1"), noAgreement, -1)));
    }

    @Test
    public void otherAdvertisementsAreNotScales() {
        // Lower-case smart scale is rejected although SMART SCALE 1 is accepted, and a null name
        // gives null rather than an exception.
        assertNull(AppAgreementCompat.getDeviceFromLeScan(device("smart scale"), noAgreement, -1));
        assertNull(AppAgreementCompat.getDeviceFromLeScan(device(null), noAgreement, -1));
    }
}
