/*
 * Tests the fat and baby homes of ScaleActivity, reached the way the app starts. Each test seeds
 * the fresh database and the shared preferences with a scale, a last user and measurements. It
 * then starts the splash, lets two seconds pass and follows to ScaleActivity. From there it checks
 * the grid cells, the dialogs and the activities started by the measure button under different
 * Bluetooth, location and permission states. It also checks that declined prompts are not asked
 * again on resume, and the baby age, growth text and pickers. AppManager and AppKeys live for the
 * whole process, so they are reset where a test depends on their state.
 */
package com.bc.conmo.weigh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bc.conmo.weigh.Host;
import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.SplashActivity;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.bc.conmo.weigh.ui.common.MeasureActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.utils.AppKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The fat and baby homes in ScaleActivity, reached from the splash screen the
 * way the app is started.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private Application app;
    private DatabaseManager db;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test has a fresh data directory, while the process-wide objects outlive it.
        db = Host.freshDatabase();
        // The AppManager singleton keeps the previous test's device, so it is cleared before each
        // test.
        AppManager.getInstance().setDevice(null);
        prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        // apply writes to disk later, but SharedPreferences updates its in-memory values at once,
        // so the app already reads them when the test starts it.
        prefs.edit().putBoolean("AppGuide", false).apply();
        Host.bindBluetoothService();
    }

    /** Seeds a ConMo S1 (or no scale) and a fat user with one stored measurement. */
    private void seedFat(boolean bound) {
        // Without a bound scale, no device row exists and LastDeviceAddress stays unset.
        if (bound) {
            db.insertDevice(new DeviceData(-1, ADDRESS, "S1", 3, 1, 1));
            prefs.edit().putString("LastDeviceAddress", ADDRESS).apply();
        }
        // The second value, 1, is the user id that FatLastUser points at.
        db.insertFatUser(new FatUserData(-1, 1, "Tom", "Default", 1, "1990/01/01", 175f, 65f));
        prefs.edit().putInt("FatLastUser", 1).apply();
        // A single measurement for user 1 of 70 kg, with fat and BMI set, which the grid must show
        // as 70.0 Kg and 21.0 %.
        FatWeightData w = new FatWeightData(-1, 1, 1700000000, 3, 70f);
        w.setFat(21f);
        w.setWeightValue("bmi", 22.9f);
        db.insertFatWeight(w);
    }

    private ScaleActivity startApp() {
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.idle(2000);
        Activity scale = Host.follow(splash);
        // The screen dump is the failure message, so a wrong route shows what was on screen
        // instead.
        assertTrue(Host.screen(scale), scale instanceof ScaleActivity);
        return (ScaleActivity) scale;
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so a row off
     * screen must be scrolled to first.
     */
    private static View row(Activity a, int position) {
        RecyclerView grid = a.findViewById(R.id.recyclerWeight);
        RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("grid row " + position, h);
        return h.itemView;
    }

    /**
     * Collects the texts depth first, each followed by a space. A cell with "70.0", "Kg" and
     * "Standard" gives "70.0 Kg Standard ". Views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void fatHomeShowsLastMeasurementAndEstimatesATappedParameter() {
        seedFat(true);
        ScaleActivity a = startApp();
        String screen = Host.screen(a);
        assertTrue(screen, screen.contains("#bar_title \"Tom\""));
        // ConMo keys start weight, fat, ...: value, unit and level in each cell
        String weight = texts(row(a, 0));
        assertTrue(weight, weight.contains("70.0 Kg Standard"));
        String fat = texts(row(a, 1));
        assertTrue(fat, fat.contains("21.0 % Standard"));

        // Tapping the fat cell opens the estimate dialog, which is found by its fragment tag.
        row(a, 1).performClick();
        Host.idle(0);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("FatParamEstimateDialogFragment"));
    }

    @Test
    public void scaleOfAnUnlistedCompanyShowsTheGeneralKeys() {
        AppKeys.Keys = null; // as on the first home of the process
        seedFat(false);
        // Company code 4 differs from the ConMo code 3 used elsewhere, and this S9 becomes the
        // bound scale through LastDeviceAddress.
        db.insertDevice(new DeviceData(-1, ADDRESS, "S9", 4, 1, 1));
        prefs.edit().putString("LastDeviceAddress", ADDRESS).apply();
        ScaleActivity a = startApp();
        // The first home of the process fills AppKeys again, here with 17 keys.
        assertEquals(17, AppKeys.Keys.length);
        String weight = texts(row(a, 0));
        assertTrue(weight, weight.contains("70.0 Kg Standard"));
    }

    @Test
    public void trailingGridRowOpensNothing() {
        seedFat(true);
        ScaleActivity a = startApp();
        RecyclerView grid = a.findViewById(R.id.recyclerWeight);
        int last = grid.getAdapter().getItemCount() - 1;
        // The last row is scrolled into view so that its view holder exists before the click.
        grid.scrollToPosition(last);
        Host.idle(0);
        row(a, last).performClick();
        Host.idle(0);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FatParamEstimateDialogFragment"));
    }

    @Test
    public void measureButtonOpensMeasureWhenAllIsReady() {
        seedFat(true);
        // Location provider on, coarse location granted and Bluetooth on make every check before
        // measuring pass.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScaleActivity a = startApp();
        a.findViewById(R.id.fab).performClick();
        Host.idle(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MeasureActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Location on, Bluetooth off: the measure button with the permission then denied, and again
     * with the Bluetooth prompt declined; resuming the home asks neither again.
     */
    private void declinedPromptsAreNotRepeated() {
        // Each caller has already run startApp. The ScaleActivity set up here is a second, direct
        // instance whose prompts are tracked on their own.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<ScaleActivity> home = Robolectric.buildActivity(ScaleActivity.class).setup();
        ScaleActivity a = home.get();
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;    // the start's own
        // The permission is not granted yet, so the measure button asks for it first.
        Host.click(a.findViewById(R.id.fab));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Robolectric records a permission request as an activity started for a result.
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());    // the permission prompt
        // The denial is delivered straight to the activity with the code and permissions of the
        // recorded request.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);    // the answer is in
        home.pause().resume();
        // After pause and resume, nothing new has been started: the denied permission is not asked
        // again.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission granted and Bluetooth off, the next prompt is the request to enable
        // Bluetooth.
        Host.click(a.findViewById(R.id.fab));
        Intent prompt = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // Cancelling stands for the user declining to turn Bluetooth on.
        shadowOf(a).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        home.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void fatHomeDoesNotRepeatDeclinedPrompts() {
        seedFat(true);
        startApp();
        declinedPromptsAreNotRepeated();
    }

    @Test
    public void babyHomeDoesNotRepeatDeclinedPrompts() {
        // A B36 with company code 1 and category 0 makes the splash route to the baby home.
        db.insertDevice(new DeviceData(-1, ADDRESS, "B36", 1, 0, 1));
        prefs.edit().putString("LastDeviceAddress", ADDRESS).putInt("BabyLastUser", 1).apply();
        // The second value, 1, is the baby user id that BabyLastUser points at.
        db.insertBabyUser(new BabyUserData(-1, 1, "Amy", "Default", 2, "2024/01/01"));
        startApp();
        declinedPromptsAreNotRepeated();
    }

    @Test
    public void measureButtonWithoutScaleShowsNotBound() {
        seedFat(false);
        ScaleActivity a = startApp();
        a.findViewById(R.id.fab).performClick();
        Host.idle(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.not_binding).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void babyHomeShowsAgeLastMeasurementAndGrowth() {
        db.insertDevice(new DeviceData(-1, ADDRESS, "B36", 1, 0, 1));
        prefs.edit().putString("LastDeviceAddress", ADDRESS).putInt("BabyLastUser", 1).apply();
        // Setting day 1 before going back 15 months makes the age always read 1 y 3 m, whatever
        // today's day is. Locale.US keeps the written digits ASCII for the stored birth date.
        Calendar birth = Calendar.getInstance();
        birth.set(Calendar.DAY_OF_MONTH, 1);
        birth.add(Calendar.MONTH, -15);
        String birthText = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(birth.getTime());
        db.insertBabyUser(new BabyUserData(-1, 1, "Amy", "Default", 2, birthText));
        // One stored measurement of 9.5 kg, 76 cm and 46 cm for baby 1. The home shows the weight
        // with three decimals.
        db.insertBabyWeight(new BabyWeightData(-1, 1, 1700000000, 1, 9.5f, 76f, 46f));
        ScaleActivity a = startApp();
        String screen = Host.screen(a);
        assertTrue(screen, screen.contains("#baby_age \"1 y 3 m\""));
        assertTrue(screen, screen.contains("#baby_weight \"Weight: 9.500"));
        assertTrue(screen, screen.contains("#data_describe \"Your baby's weight is within"));

        // The length picker writes the picked length for this baby
        Host.click(a.findViewById(R.id.baby_height));
        // The picker opened by tapping the length is the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.NumberPicker wheel = find(picker.getWindow().getDecorView(), android.widget.NumberPicker.class);
        // Ten steps up turn 76 into 77, so one step of this wheel is 0.1 cm.
        wheel.setValue(wheel.getValue() + 10);
        // The confirm button is found by its text, since the picker's layout is searched through
        // its decor view.
        Host.click(Host.viewWithText(picker.getWindow().getDecorView(), a.getString(R.string.confirm)));
        assertEquals(77f, prefs.getFloat("LastBabyHeight1", 0), 0.01f);
        assertTrue(Host.screen(a), ((TextView) a.findViewById(R.id.baby_height)).getText().toString().contains("77.0"));

        // With a decimal comma the head circumference picker opens as well
        Locale locale = Locale.getDefault();
        // Under the German locale the decimal separator is a comma. The finally block restores the
        // previous default so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Host.click(a.findViewById(R.id.baby_head_length));
        } finally {
            Locale.setDefault(locale);
        }
        // A new dialog, different from the length picker, shows that the head circumference picker
        // opened.
        assertNotSame(picker, ShadowDialog.getLatestDialog());
    }

    /**
     * Searches depth first and returns the first view of the class, the root itself included, or
     * null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
