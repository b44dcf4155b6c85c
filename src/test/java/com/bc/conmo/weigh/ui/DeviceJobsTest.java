/*
 * Runs the device flows end to end under Robolectric. The splash routes to a screen based on the
 * stored scale and user, a scale is recognised from an LE advertisement and added, and bound
 * scales are renamed and deleted. The tests play the scale by handing advertisements to the LE
 * scan callbacks the app registered on the shadow adapter. Each test shares three pieces of state:
 * a fresh database from Host.freshDatabase, the "AppSharedPreferences" file holding
 * LastDeviceAddress and FatLastUser, and the current device in the AppManager singleton. Host
 * helpers start activities, advance the clock with idle, report the fragment shown, and follow to
 * the activity that was started next.
 */
package com.bc.conmo.weigh.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bc.conmo.weigh.Host;
import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.SplashActivity;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.ui.common.fragment.DeviceInfoFragment;
import com.bc.conmo.weigh.ui.common.fragment.DeviceRecognitionFragment;
import com.xw.repo.XEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and route, recognise and add a scale, manage the bound scales; the test plays
 * the scale by handing the app's own LE scan callback an advertisement.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The address the played S1 scale advertises from and is stored under.
     */
    private static final String S1 = "AA:BB:CC:DD:EE:01";
    /**
     * A second address, for a scale that is not the current one.
     */
    private static final String OTHER = "AA:BB:CC:DD:EE:02";
    /** An S1 scale's advertisement: ConMo, stable 70.0 kg, category 1, type 1, check 04 78. */
    private static final byte[] S1_RECORD = {0x02, 0x01, 0x06, 0x0D, (byte) 0xFF, 0, 0, 0, 0x03, 0x03,
            0x02, (byte) 0xBC, 0, 0x01, 0x01, 0x04, 0x78};

    private Context app;
    private SharedPreferences prefs;
    private DatabaseManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests write LastDeviceAddress, FatLastUser and AppGuide here and read them back, so
        // the name must be the one the app uses.
        prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        // Each test has a fresh data directory, so the process-wide database is opened again.
        db = Host.freshDatabase();
        Host.bindBluetoothService();
    }

    /**
     * SplashActivity is started as a launcher would start it. Two seconds of clock let its routing
     * run, and the activity it started is returned.
     */
    private Activity splash() {
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.idle(2000);
        return Host.follow(splash);
    }

    /**
     * The view is looked up inside the fragment Host.shown reports, so the id must belong to that
     * fragment's layout or the lookup yields null.
     */
    private static void click(Activity activity, int id) {
        Host.click(Host.shown(activity).getView().findViewById(id));
    }

    /**
     * Stores an S1 with company code 3, category 1 and type 1, the same values
     * recogniseAndAddScale expects after recognition.
     */
    private void storeDevice(String address) {
        db.insertDevice(new DeviceData(-1, address, "S1", 3, 1, 1));
    }

    @Test
    public void startRoutesByStoredDeviceAndUser() {
        // With an empty database and empty preferences, the first route goes to the device choice.
        Activity first = splash();
        assertTrue(first instanceof DeviceActivity);
        assertEquals("DeviceChoiceFragment", Host.shown(first).getTag());

        // Left within the two seconds and come back to: the splash still routes.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing before the two seconds are up and resuming afterwards must still end in a route.
        left.pause();
        Host.idle(2000);
        left.resume();
        Host.idle(2000);
        assertTrue(Host.follow(left.get()) instanceof DeviceActivity);

        // A saved scale of a kind with no scale screen (luggage) leads to the device choice.
        db.insertDevice(new DeviceData(-1, OTHER, "L1", 3, 2, 1));
        // LastDeviceAddress points at the L1, which was stored with category 2.
        prefs.edit().putString("LastDeviceAddress", OTHER).commit();
        assertTrue(splash() instanceof DeviceActivity);

        // A supported scale but no fat user yet leads to the user screen.
        storeDevice(S1);
        prefs.edit().putString("LastDeviceAddress", S1).commit();
        assertTrue(splash() instanceof UserActivity);

        // The user's second constructor value, 1, matches FatLastUser, so with a scale and a user
        // the splash goes straight to the scale home.
        db.insertFatUser(new FatUserData(-1, 1, "Tom", "", 1, "1990/01/01", 175, 0));
        prefs.edit().putInt("FatLastUser", 1).commit();
        assertTrue(splash() instanceof ScaleActivity);
    }

    /** Bluetooth, location and its permission on; the fat card of the device choice tapped. */
    private Activity recognition() {
        // Host.readyToScan turns on Bluetooth, location and the permission. After the fat card is
        // tapped, 1200 ms of clock lets the recognition fragment appear and start scanning.
        Host.readyToScan();
        Activity activity = Host.start(DeviceActivity.class,
                new Intent().putExtra("ExtraDevice", "DeviceChoiceFragment"));
        click(activity, R.id.card_fat);
        Host.idle(1200);
        assertTrue(Host.shown(activity) instanceof DeviceRecognitionFragment);
        // Exactly one scan callback means advertise reaches a single scan.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        return activity;
    }

    @Test
    public void phoneWithoutBluetoothLeavesRecognition() {
        Host.readyToScan();
        // Bluetooth is marked unsupported after readyToScan, so the recognition fragment is still
        // reached, but its activity finishes.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity activity = Host.start(DeviceActivity.class,
                new Intent().putExtra("ExtraDevice", "DeviceChoiceFragment"));
        click(activity, R.id.card_fat);
        Host.idle(1200);
        assertTrue(Host.shown(activity) instanceof DeviceRecognitionFragment);
        assertTrue(activity.isFinishing());
    }

    /**
     * The record goes to every registered callback with an RSSI of -60. idle(0) then runs the work
     * those callbacks posted to the main looper.
     */
    private static void advertise(String address, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(adapter.getRemoteDevice(address), -60, record);
        }
        Host.idle(0);
    }

    @Test
    public void recogniseAndAddScale() {
        Activity activity = recognition();
        // A valid record takes the screen from recognition to the device info; button1 on that
        // screen adds the scale.
        advertise(S1, S1_RECORD);
        assertTrue(Host.shown(activity) instanceof DeviceInfoFragment);
        click(activity, R.id.button1);

        // The scale is looked up by address with -1 as the first argument, the same way the other
        // lookups in these tests do it.
        DeviceData stored = db.queryDeviceByAddress(-1, S1);
        assertEquals("S1 3/1/1", stored.getName() + " " + stored.getCompanyCode() + "/"
                + stored.getCategory() + "/" + stored.getType());
        assertEquals(S1, prefs.getString("LastDeviceAddress", ""));
        // Adding the scale also makes it the current device in the AppManager singleton.
        assertEquals(S1, AppManager.getInstance().getDevice().getAddress());
        assertTrue(Host.follow(activity) instanceof UserActivity);
    }

    @Test
    public void badCheckBytesAreNotOffered() {
        Activity activity = recognition();
        // The record is cloned so that S1_RECORD stays intact for the other tests. Index 16 is the
        // last of the two check bytes.
        byte[] bad = S1_RECORD.clone();
        bad[16] = 0x77;
        advertise(S1, bad);
        assertTrue(Host.shown(activity) instanceof DeviceRecognitionFragment);
        // Ten seconds of clock with nothing valid found brings up the not-found content.
        Host.idle(10000);
        assertEquals(View.VISIBLE, Host.shown(activity).getView().findViewById(R.id.content_not_found).getVisibility());
        assertNull(db.queryDeviceByAddress(-1, S1));
    }

    @Test
    public void renameAndDeleteBoundScales() {
        // OTHER is inserted first, and the assertion below takes row 1 to be the other scale.
        storeDevice(OTHER);
        storeDevice(S1);
        prefs.edit().putString("LastDeviceAddress", S1).putBoolean("AppGuide", false).commit();
        AppManager.getInstance().setDevice(db.queryDeviceByAddress(-1, S1));    // as the splash does
        // DeviceActivity started without the ExtraDevice extra shows the list of bound scales.
        Activity activity = Host.start(DeviceActivity.class, new Intent());
        RecyclerView list = Host.shown(activity).getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 is the other scale: rename it, then delete it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle(0);
        click(activity, R.id.editable_device_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((XEditText) dialog.findViewById(R.id.xEditText)).setText(" Hall ");
        // The name typed with spaces around it is saved trimmed, as "Hall".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals("Hall", db.queryDeviceByAddress(-1, OTHER).getName());
        // Renaming a scale that is not the current one leaves the current device as it was.
        assertEquals(S1, AppManager.getInstance().getDevice().getAddress());

        // button2 deletes the scale whose row was opened. Deleting a scale that is not the current
        // one leaves LastDeviceAddress unchanged.
        click(activity, R.id.button2);
        assertNull(db.queryDeviceByAddress(-1, OTHER));
        assertEquals(S1, prefs.getString("LastDeviceAddress", ""));

        // The bound scale is now the only one: deleting it clears the current device.
        activity = Host.follow(activity);
        // After the delete another activity has been started, so the list is read from that new
        // activity.
        list = Host.shown(activity).getView().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idle(0);
        click(activity, R.id.button2);
        assertNull(db.queryDeviceByAddress(-1, S1));
        // The default "x" tells an empty string apart from a missing key, so this proves the
        // address was set to "".
        assertEquals("", prefs.getString("LastDeviceAddress", "x"));
        assertNull(AppManager.getInstance().getDevice());
        activity = Host.follow(activity);
        // With no scales left, the list screen shows its no_device view.
        assertEquals(View.VISIBLE, Host.shown(activity).getView().findViewById(R.id.no_device).getVisibility());
    }
}
