/*
 * Starts the app from the splash screen onto the radio home, with a device and a user stored in
 * setUp, and acts as the scale by calling every registered LE scan callback with an advert built
 * by record(). A reading with the live status only updates the dial; the locked status stores one
 * fat weight row, and another is stored only after a live reading comes between. The infant test
 * weighs twice from the drawer's infant screen, then checks the difference, its cached JSON and
 * its deletion.
 */
package com.bc.conmo.weigh.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.conmo.weigh.Host;
import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.SplashActivity;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.bc.conmo.weigh.ui.common.InfantActivity;
import com.bc.conmo.weigh.ui.common.RecordActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.fat.FatRecordParamFragment;
import com.bc.conmo.weigh.ui.fat.FatScaleFragment;
import com.daimajia.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Measure on the advertisement-only LeYi radio scale W62 and weigh an infant by
 * difference; the test plays the scale by handing the app's own LE scan callback its records.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

    /**
     * Saved as the last device and named "YoHealth" on the shadow device.
     */
    private static final String W62 = "AA:BB:CC:DD:EE:62";

    /** A W62 radio scale's advertisement: weight in 0.1 kg, resistance 500, status 0x80 live / 0x82 locked. */
    private static byte[] record(int tenthKg, int status) {
        // The weight goes big-endian in bytes 6 and 7, e.g. 700 gives 0x02 0xBC and 624 gives 0x02
        // 0x70; the status is byte 10.
        return new byte[]{0x0F, (byte) 0xFF, 0, 0, 0, 0, (byte) (tenthKg >> 8), (byte) tenthKg,
                0x01, (byte) 0xF4, (byte) status, 0, 0, 0x01, 0, 0};
    }

    private Context app;
    private SharedPreferences prefs;
    private DatabaseManager db;
    private BluetoothDevice scale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        // Each test has a fresh data directory, so the process-wide instance is opened again.
        db = Host.freshDatabase();
        // The service is bound and scanning made ready before the splash starts the app.
        Host.bindBluetoothService();
        Host.readyToScan();
        scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(W62);
        shadowOf(scale).setName("YoHealth");

        // A stored device with company 1, category 1 and type 255; stored rows are then checked
        // for company 1.
        db.insertDevice(new DeviceData(-1, W62, "W62", 1, 1, 255));
        db.insertFatUser(new FatUserData(-1, 1, "Tom", "", 1, "1990/01/01", 175, 0));
        // commit() writes synchronously, so the preferences are in place before the splash reads
        // them.
        prefs.edit().putString("LastDeviceAddress", W62).putInt("FatLastUser", 1)
                .putBoolean("AppGuide", false).putBoolean("AppGuideOperation", false).commit();
    }

    /** The app started as Android starts it, landing on the radio home. */
    private ActivityController<ScaleActivity> home() {
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Idles past the splash delay; the ScaleActivity it started is then built from the
        // recorded intent.
        Host.idle(2000);
        ActivityController<ScaleActivity> home = Robolectric.buildActivity(ScaleActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        Host.idle(0);
        assertTrue(Host.shown(home.get()) instanceof FatScaleFragment);
        return home;
    }

    private void advertise(int tenthKg, int status) {
        // Every registered scan callback gets the record, so whichever one the home or infant
        // screen started receives it.
        for (BluetoothAdapter.LeScanCallback scan
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(scale, -60, record(tenthKg, status));
        }
        Host.idle(0);
    }

    private List<FatWeightData> todayRows() {
        // Rows for user 1 on the current day.
        return db.queryFatWeightInDay(-1, 1, new Date());
    }

    private static String dial(Activity activity) {
        // Reads the dial view's private text field by reflection.
        return ReflectionHelpers.getField(activity.findViewById(R.id.measure_weight), "mValueText");
    }

    @Test
    public void measureOnRadioScale() {
        Activity home = home().get();
        // A live status shows on the dial but stores no row.
        advertise(700, 0x80);
        assertEquals("70.0", dial(home));
        assertTrue(todayRows().isEmpty());

        advertise(700, 0x82);
        List<FatWeightData> rows = todayRows();
        assertEquals(1, rows.size());
        FatWeightData row = rows.get(0);
        assertEquals(1, row.getCompany());
        assertEquals(70.0f, row.getWeight(), 0.01f);
        // 70 / 1.75² ≈ 22.86; the stored value is asserted as 22.8 within 0.01.
        assertEquals(22.8f, row.getBmi(), 0.01f);
        assertTrue(row.getFat() > 0 && row.getMuscle() > 0 && row.getBmr() > 0 && row.getBone() > 0);

        // The input button opens the record screen showing the stored weight.
        home.findViewById(R.id.input).performClick();
        Host.idle(0);
        Activity record = Host.follow(home);
        assertTrue(record instanceof RecordActivity);
        assertTrue(Host.shown(record) instanceof FatRecordParamFragment);
        assertTrue(Host.screen(record), Host.screen(record).contains("70.0"));
    }

    @Test
    public void secondLockedWithoutLiveStoresNothingMore() {
        home();
        advertise(700, 0x80);
        advertise(700, 0x82);
        // A second locked advert with no live one between stores nothing.
        advertise(700, 0x82);
        assertEquals(1, todayRows().size());
        advertise(710, 0x80);
        advertise(710, 0x82);
        assertEquals(2, todayRows().size());
    }

    @Test
    public void weighInfantByDifference() {
        ActivityController<ScaleActivity> home = home();
        ListView drawer = home.get().findViewById(R.id.nav_item_list);
        // The item at position 2 opens the infant screen; home is paused before the started
        // activity is followed.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        home.pause();
        Activity infant = Host.follow(home.get());
        assertTrue(infant instanceof InfantActivity);

        infant.findViewById(R.id.begin).performClick();
        Host.idle(0);
        // 62.4 kg then 67.3 kg, each locked; the difference, 673 - 624 = 49 tenths, is the 4.9 kg
        // shown.
        advertise(624, 0x80);
        advertise(624, 0x82);
        advertise(673, 0x80);
        advertise(673, 0x82);
        assertTrue(((TextView) infant.findViewById(R.id.text3)).getText().toString().contains("4.9"));
        String cache = prefs.getString("InfantDataCache", "");
        // Cached as JSON with a ten-digit key and the 4.9 result.
        assertTrue(cache, cache.matches("\\{\"\\d{10}\":4\\.9\\d*}"));

        // The kept result is listed when the screen opens again; a swipe deletes it.
        infant = Host.start(InfantActivity.class, new Intent());
        // Reopening the screen lists the cached result.
        Host.idle(500);
        RecyclerView list = infant.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(Host.screen(infant).contains("4.9"));
        ((SwipeLayout) row.itemView).open(false);
        // The swipe is opened first so the row's button can be clicked; deleting empties the list
        // and sets the cache to "{}".
        Host.idle(500);
        row.itemView.findViewById(R.id.button).performClick();
        Host.idle(0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("{}", prefs.getString("InfantDataCache", ""));
    }
}
