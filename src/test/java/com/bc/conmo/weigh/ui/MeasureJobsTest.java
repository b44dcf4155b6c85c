/*
 * Drives the measure screen end to end against simulated scales. open() stores a bound device and
 * a current user, then starts the home and measure activities. advertise() and scan() feed the LE
 * scan callback. gattOpened() wraps the GATT callback the app registered so that each completed
 * write is captured as hex in writes, and connected() with ffc1, ffc2, ffc3 and send() deliver
 * connection and notification events. The helpers must run in that order, since gattOpened() sets
 * the gatt, scale and service fields the later ones read, and timed steps such as delayed
 * commands, resends and the closing of the screen are reached by idling the looper for set
 * milliseconds.
 */
package com.bc.conmo.weigh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.Host;
import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.bc.conmo.weigh.ui.common.MeasureActivity;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.utils.AppUnit;
import com.norrilor.bluetooth.common.SampleGattAttributes;
import com.norrilor.bluetooth.helper.BluetoothLeHelper;
import com.norrilor.bluetooth.manager.BluetoothLeManager;
import com.norrilor.bluetooth.service.BluetoothLeService;
import com.norrilor.lib.utils.ArrayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Measuring through a scale over GATT. ScaleActivity binds
 * BluetoothLeService, MeasureActivity scans, and the test plays the scale: the advert to the LE
 * scan callback, then connection, service discovery and notifications to the service's
 * BluetoothGattCallback. The commands the app writes are recorded as hex.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {

    /**
     * Address of the simulated scale; open() stores it both as the bound device and as the last
     * device address preference.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    /**
     * Account id used for every user, device and weight row the tests insert or query.
     */
    private static final int ACCOUNT = -1;
    /**
     * Id the new W66 user carries before the scale's replies; parsed to int both for the insert
     * and for checking afterwards that the row is gone.
     */
    private static final String NEW_ID = "1073741823";
    /** Result pair a W66 scale sends for a measurement: 70.0 kg, user 1, fat 21.0, ..., timestamp 1714557600. */
    private static final int[] R02 = {0x02, 0xBC, 0x12, 0x00, 0xD2, 0x00, 0x26, 0x02, 0xEE, 0x02,
            0x40, 0x06, 0x1E, 0xB4, 0x00, 0xF4, 0x01, 0x93, 0x00, 0x00};
    /**
     * Second packet of the pair; every test that sends R02 sends this right after it.
     */
    private static final int[] R03 = {0x03, 0x08, 0x00, 0x1E, 0x00, 0x37, 0x02, 0x00, 0x00, 0x76,
            0x02, 0xFA, 0x00, 0x1E, 0x00, 0x00, 0xA0, 0x12, 0x32, 0x66};

    /**
     * Hex of each characteristic write the app completes, in order, filled only by the wrapper
     * callback gattOpened() installs; it is never cleared, so counts include the setup commands.
     */
    private final List<String> writes = new ArrayList<>();
    private Context app;
    private DatabaseManager db;
    private SharedPreferences prefs;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    /**
     * The callback the app itself registered; the test calls it directly for connection changes
     * and notifications, while the wrapper forwards discovery and write completions to it.
     */
    private BluetoothGattCallback scale;
    private BluetoothGattService service;
    private MeasureActivity measure;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new database per test, so queryLastFatWeight returns null until a measurement is
        // stored, which steppingOffCancelsTheMeasurement relies on.
        db = Host.freshDatabase();
        prefs = app.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        // Weight unit fixed to kg, which the shown values and the stored Fat3LastWeightUnit are
        // checked against.
        AppUnit.Weight = AppUnit.WeightUnit.Kg;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled before any screen starts, since the tests expect a scan to be running once the
        // measure screen opens.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
    }

    @After
    public void tearDown() {
        BluetoothLeHelper.unregisterGattReceiver(app); // the measure screen is never paused here
    }

    // ---------------------------------------------------------------- the user and the screens

    private FatUserData fatUser(int id, int gender, int age, float height) {
        // Fat users are inserted here; open() inserts baby users itself.
        FatUserData user = new FatUserData(ACCOUNT, id, "u" + id, "", gender, birth(age), height, 0);
        db.insertFatUser(user);
        return user;
    }

    private static String birth(int age) {
        // Birth date as text: the current year minus age, then first of January, e.g. age 30 in
        // year Y gives "(Y-30)/01/01".
        return (Calendar.getInstance().get(Calendar.YEAR) - age) + "/01/01";
    }

    /** Binds the scale, makes the user current and opens the home, then the measure screen. */
    private void open(int category, int company, int type, Object user) {
        // Tests pass the same company, category and type to open() and to connectBestCode() or
        // advertise().
        DeviceData bound = new DeviceData(ACCOUNT, ADDRESS, "scale", company, category, type);
        db.insertDevice(bound);
        AppManager.getInstance().setDevice(bound);
        // Points the app at this scale and category, as the fat or baby branch below does for the
        // user.
        prefs.edit().putString("LastDeviceAddress", ADDRESS).putInt("LastAppScale", category).apply();
        if (user instanceof FatUserData) {
            AppManager.getInstance().setFatUser((FatUserData) user);
            prefs.edit().putInt("FatLastUser", ((FatUserData) user).getUserId()).apply();
        } else {
            db.insertBabyUser((BabyUserData) user);
            AppManager.getInstance().setBabyUser((BabyUserData) user);
            prefs.edit().putInt("BabyLastUser", ((BabyUserData) user).getUserId()).apply();
        }
        // Bound before any screen starts, then the home is started beneath the measure screen.
        Host.bindBluetoothService();
        Host.start(ScaleActivity.class, new Intent());
        // Kept for views and isFinishing().
        measure = Host.start(MeasureActivity.class, new Intent());
    }

    /** The scale advertises (company, state stable, 70.0 kg, category, type, check bytes). */
    private void advertise(int company, int category, int type) {
        // Bytes go in as ints and are narrowed by bytes(); only company, category and type vary
        // between tests.
        scan(bytes(0x02, 0x01, 0x06, 0x0D, 0xFF, 0x00, 0x00, 0x00, company, 0x03, 0x02, 0xBC, 0x00,
                category, type, 0x04, 0x78));
    }

    private void scan(byte[] record) {
        // Fails with "scanning" if no LE scan callback is registered, so an advert is never
        // silently dropped.
        assertFalse("scanning", shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, record);
        // Runs whatever the scan callback posted, such as starting the connection, before the test
        // continues.
        Host.idle(0);
    }

    /** The GATT the app opened: its service appears on discovery, writes are recorded. */
    private void gattOpened(String serviceUuid, String... chars) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT, because a reconnect opens another and the tests must act on the current
        // one.
        gatt = gatts.get(gatts.size() - 1);
        // The app's callback is captured before it is replaced below, so the wrapper can forward
        // to it.
        scale = shadowOf(gatt).getGattCallback();
        // A fresh service on each call; send() and notifying() look characteristics up in it.
        service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : chars) {
            // Writable and notifiable, with a CCC descriptor on which the app enables
            // notifications and which notifying() reads back.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(
                    SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        // Only discovery and write completion pass through this wrapper; connection changes and
        // notifications are invoked on scale directly by connected() and send().
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                scale.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Recorded before forwarding, so the entry exists even if the app's handler writes
                // again.
                writes.add(ArrayUtils.byteArray2Hex(c.getValue()));
                scale.onCharacteristicWrite(g, c, status);
            }
        });
    }

    private void connected() {
        // Must follow gattOpened(), which sets gatt and scale.
        scale.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Host.idle(0);
    }

    /** Advert, connection and discovery of the 0000ffcc service with ffc1..ffc3. */
    private void connectBestCode(int company, int category, int type) {
        advertise(company, category, type);
        gattOpened(SampleGattAttributes.BC_SERVICE, SampleGattAttributes.BC_COMMAND,
                SampleGattAttributes.BC_DATA_TRANSMISSION, SampleGattAttributes.BC_BROADCAST_DATA);
        connected();
    }

    private void send(String uuid, int... value) {
        // Null, and a NullPointerException below, if uuid is not among the characteristics
        // gattOpened() added.
        BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(uuid));
        c.setValue(bytes(value));
        // The value is set on the characteristic first because the two-argument
        // onCharacteristicChanged gets only the object and reads the value from it.
        scale.onCharacteristicChanged(gatt, c);
        Host.idle(0);
    }

    private void ffc1(int... value) {
        send(SampleGattAttributes.BC_COMMAND, value);
    }

    private void ffc2(int... value) {
        send(SampleGattAttributes.BC_DATA_TRANSMISSION, value);
    }

    private void ffc3(int... value) {
        send(SampleGattAttributes.BC_BROADCAST_DATA, value);
    }

    private boolean notifying(String uuid) {
        // True only once the app has written ENABLE_NOTIFICATION_VALUE to the CCC descriptor; an
        // unset descriptor value is null and compares unequal.
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, service.getCharacteristic(UUID.fromString(uuid))
                .getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG)).getValue());
    }

    private String shown(int id) {
        TextView v = measure.findViewById(id);
        // INVISIBLE and GONE both read as "(hidden)", so tests can assert a view is not shown
        // without a separate check.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "(hidden)";
    }

    private boolean visible(int id) {
        return measure.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String last(int n) {
        // Last n writes joined with ", "; throws if fewer than n were recorded, since subList then
        // gets a negative start.
        return String.join(", ", writes.subList(writes.size() - n, writes.size()));
    }

    /** 72 and the phone's time in seconds, little-endian. */
    private static boolean isTimeSync(String hex) {
        String[] b = hex.split(" ");
        // Bytes 1 to 4 are reversed before parsing, e.g. "72 10 00 00 00" reads hex 00000010 = 16.
        long seconds = Long.parseLong(b[4] + b[3] + b[2] + b[1], 16);
        // Within 60 s of the phone clock, leaving room for the test's own run time.
        return b[0].equals("72") && Math.abs(seconds - System.currentTimeMillis() / 1000) < 60;
    }

    /** A pass-through frame with its XOR check byte over bytes 1..n-1 appended. */
    private static int[] frame(int... values) {
        int[] f = Arrays.copyOf(values, values.length + 1);
        // XOR starts at index 1, skipping the header byte; e.g. FA 01 03 81 58 1B gets
        // 01^03^81^58^1B = C0 appended, making seven bytes.
        for (int i = 1; i < values.length; i++) f[values.length] ^= values[i];
        return f;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // Narrowing keeps the low eight bits, so 0xBC becomes -68 as a signed byte.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    // ---------------------------------------------------------------- fat scale, ConMo S1

    @Test
    public void conMoMeasuresAndStoresOneFatWeight() {
        // Category 1, company 3, type 1, and a 30-year-old user of 175 cm; the same company,
        // category and type are then advertised.
        open(1, 3, 1, fatUser(1, 1, 30, 175));
        connectBestCode(3, 1, 1);
        // Notifications are enabled on all three characteristics before any scale packet is
        // delivered.
        assertTrue(notifying(SampleGattAttributes.BC_COMMAND) && notifying(SampleGattAttributes.BC_DATA_TRANSMISSION)
                && notifying(SampleGattAttributes.BC_BROADCAST_DATA));
        assertTrue(visible(R.id.measure_layout));
        // The first command is recorded at connection, as the transport test shows; the 200 ms
        // idle lets the second one follow.
        Host.idle(200);
        assertEquals("83 01 02 1E AF, 82 01 00", String.join(", ", writes));

        // The first stable live reading shows the start text; the weight appears only on the
        // second, where BC 02 little-endian is 700, shown as 70.0.
        ffc3(0x01, 0xBC, 0x02);
        assertEquals(measure.getString(R.string.measure_start), shown(R.id.measure_text));
        ffc3(0x01, 0xBC, 0x02);
        assertEquals("70.0", shown(R.id.weight_value));
        assertEquals("Kg", prefs.getString("Fat3LastWeightUnit", null));
        ffc3(R02);
        ffc3(R03);
        // Two setup commands plus one acknowledgement for each of R02 and R03.
        assertEquals("each result packet is acknowledged on ffc1", 4, writes.size());

        FatWeightData row = db.queryLastFatWeight(ACCOUNT, 1);
        assertEquals(70.0f, row.getWeight(), 0.001f);
        assertEquals(21.0f, row.getFat(), 0.001f);
        assertEquals(3, row.getCompany());
        // The stored time is within a minute of now rather than the pair's timestamp, as for every
        // live measurement here.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - row.getMeasuredTime()) < 60);
        assertFalse(measure.isFinishing());
        // The screen stays open after storing and is finishing once 1300 ms pass.
        Host.idle(1300);
        assertTrue(measure.isFinishing());
    }

    @Test
    public void jiaYuSendsTheProfileOnlyAndStoresTheResult() {
        open(1, 0, 1, fatUser(1, 1, 30, 175));
        connectBestCode(0, 1, 1);
        // Even after a full second only the first command is written, and below no packet is
        // acknowledged, unlike the company 3 flow.
        Host.idle(1000);
        assertEquals("83 01 02 1E AF", String.join(", ", writes));
        ffc3(0x01, 0xBC, 0x02);
        ffc3(0x01, 0xBC, 0x02);
        assertEquals("70.0", shown(R.id.weight_value));
        ffc3(R02);
        ffc3(R03);
        assertEquals("no acknowledgements", 1, writes.size());
        FatWeightData row = db.queryLastFatWeight(ACCOUNT, 1);
        assertEquals(0, row.getCompany());
        assertEquals(55.0f, row.getMoisture(), 0.001f);
        assertEquals(8.0f, row.getVisceralFat(), 0.001f);
        // Already finishing without any idle, where the company 3 and company 1 flows need 1300
        // ms.
        assertTrue(measure.isFinishing());
    }

    @Test
    public void leYiW20KeepsWeighingAtZeroAndFillsLocalValues() {
        open(1, 1, 1, fatUser(1, 1, 30, 175));
        connectBestCode(1, 1, 1);
        Host.idle(200);
        assertEquals("83 01 02 1E AF, 82 01 00", String.join(", ", writes));
        ffc3(0x01, 0xBC, 0x02);
        assertEquals("70.0", shown(R.id.weight_value));
        // For company 1 a zero reading after a weight shows 0.0, where company 0 hides the weight
        // in steppingOffCancelsTheMeasurement.
        ffc3(0x01, 0x00, 0x00);
        assertEquals("0.0", shown(R.id.weight_value));
        ffc3(R02);
        ffc3(R03);
        FatWeightData row = db.queryLastFatWeight(ACCOUNT, 1);
        assertEquals(1, row.getCompany());
        assertEquals(21.0f, row.getFat(), 0.001f);
        // 70 / 1.75² ≈ 22.86, inside the asserted range.
        assertTrue("bmi computed locally", row.getBmi() > 22 && row.getBmi() < 23.5);
        Host.idle(1300);
        assertTrue(measure.isFinishing());
    }

    @Test
    public void yiLaiPassThroughAtTenGrams() {
        // The advert below carries only the flags bytes; the device name is set on the shadow
        // device for the app to read.
        shadowOf(device).setName("SMART SCALE");
        open(1, 2, 0, fatUser(1, 1, 30, 175));
        scan(bytes(0x02, 0x01, 0x06));
        gattOpened(SampleGattAttributes.PASS_THROUGH_SERVICE, SampleGattAttributes.PASS_THROUGH_FFB2);
        connected();
        assertTrue(notifying(SampleGattAttributes.PASS_THROUGH_FFB2));
        // 240 ms lets both commands go out.
        Host.idle(240);
        assertEquals("FA 85 04 01 01 1E AF 30, FA 83 02 01 00 80", String.join(", ", writes));

        String ffb2 = SampleGattAttributes.PASS_THROUGH_FFB2;
        int[] live = frame(0xFA, 0x01, 0x03, 0x81, 0x58, 0x1B); // 10 g, kg, 70.00
        // Like the ffc3 readings elsewhere, the live frame is sent twice before the weight is
        // asserted.
        send(ffb2, live);
        send(ffb2, live);
        assertEquals("70.00", shown(R.id.weight_value));
        // Twenty values plus the check byte make 21 bytes.
        int[] locked = frame(0xFA, 0x02, 0x11, 0x58, 0x1B, 0x00, 0xD2, 0x00, 0x26, 0x02, 0xEE, 0x02,
                0x40, 0x06, 0x1E, 0xFA, 0x00, 0x64, 0x00, 0x19);
        // Split over two notifications, 20 bytes then the check byte alone; the row asserted below
        // shows the app joins them.
        send(ffb2, Arrays.copyOf(locked, 20));
        send(ffb2, locked[20]);
        // The acknowledgement is itself a frame: FA 82 01 00 with check 82^01^00 = 83.
        assertEquals("FA 82 01 00 83", last(1));
        FatWeightData row = db.queryLastFatWeight(ACCOUNT, 1);
        assertEquals(70.0f, row.getWeight(), 0.001f);
        // 25.0, not the 22.86 that 70 kg and 175 cm give, so the stored BMI here is not computed
        // from the profile.
        assertEquals(25.0f, row.getBmi(), 0.001f);
        assertEquals(2, row.getCompany());
        assertTrue(measure.isFinishing());
    }

    @Test
    public void steppingOffCancelsTheMeasurement() {
        open(1, 0, 1, fatUser(1, 1, 30, 175));
        connectBestCode(0, 1, 1);
        ffc3(0x01, 0xBC, 0x02);
        ffc3(0x01, 0xBC, 0x02);
        // For company 0 a zero reading after a stable weight hides both texts, stores no row and
        // leaves the screen open.
        ffc3(0x01, 0x00, 0x00);
        assertEquals("(hidden)", shown(R.id.weight_value));
        assertEquals("(hidden)", shown(R.id.measure_text));
        assertNull(db.queryLastFatWeight(ACCOUNT, 1));
        assertFalse(measure.isFinishing());
    }

    // ---------------------------------------------------------------- LeYi W66

    @Test
    public void w66NumbersANewUserFromTheScalesReply() {
        // An existing user with id 3 alongside the new one.
        fatUser(3, 2, 25, 160);
        FatUserData user = fatUser(Integer.parseInt(NEW_ID), 1, 30, 175);
        // A cached deleted id; the cache is found emptied after the first commands.
        prefs.edit().putString("DeletedUserIdCache", "[5]").apply();
        open(1, 1, 2, user);
        connectBestCode(1, 1, 2);
        Host.idle(240);
        assertEquals("87 05, 83 03 01 19 A0", String.join(", ", writes));
        assertEquals("", prefs.getString("DeletedUserIdCache", null));
        // Without a reply the last command is written again within 400 ms, giving three writes.
        Host.idle(400);
        assertEquals("re-sent until answered", "83 03 01 19 A0", last(1));
        assertEquals(3, writes.size());
        // Each reply on ffc1 triggers the next command; afterwards the user with id 4 replaces
        // NEW_ID in the database, the preference and AppManager.
        ffc1(0x83, 0x00, 0x03);
        assertEquals("83 FF 02 1E AF", last(1));
        ffc1(0x83, 0x00, 0x04);
        assertEquals("82 01 00", last(1));
        ffc1(0x82, 0x00);
        assertTrue(last(1), isTimeSync(last(1)));
        ffc1(0x72, 0x00);
        Host.idle(1000);
        // Two initial writes, one resend, and one after each of the first three replies; the time
        // reply triggers none.
        assertEquals("nothing after the time", 6, writes.size());

        assertNotNull(db.queryFatUser(ACCOUNT, 4));
        assertNull(db.queryFatUser(ACCOUNT, Integer.parseInt(NEW_ID)));
        assertEquals(4, prefs.getInt("FatLastUser", 0));
        assertEquals(4, AppManager.getInstance().getFatUser().getUserId());
    }

    @Test
    public void w66DownloadsAHistoryOfOneRecord() {
        open(1, 1, 2, fatUser(1, 1, 30, 175));
        connectBestCode(1, 1, 2);
        Host.idle(240);
        assertEquals("87 01, 83 01 02 1E AF", String.join(", ", writes));
        ffc1(0x83, 0x00, 0x01);
        ffc1(0x82, 0x00);
        ffc1(0x72, 0x00);
        // After the time reply the app asks for history.
        assertEquals("73 01", last(1));
        // A reply announcing one record, which then arrives as R02 and R03 on the data
        // characteristic.
        ffc1(0x73, 0x00, 0x01, 0x00, 0x00, 0x00);
        ffc2(R02);
        ffc2(R03);
        // Acknowledged once both packets arrive; the toast text ends with the record count.
        assertEquals("78 01", last(1));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("1"));

        FatWeightData row = db.queryLastFatWeight(ACCOUNT, 1);
        // History keeps the scale's timestamp, while live measurements store the phone's time.
        assertEquals(1714557600, row.getMeasuredTime());
        assertEquals(70.0f, row.getWeight(), 0.001f);
        assertEquals(75.0f, row.getMuscle(), 0.001f);
        assertEquals(1, row.getCompany());
    }

    // ---------------------------------------------------------------- baby, LeYi B36

    @Test
    public void babyHistoryThenLiveWeightToTheGram() {
        // Saved length and head circumference, which the live row below carries.
        prefs.edit().putFloat("LastBabyHeight2", 52f).putFloat("LastBabyHeadLength2", 35f).apply();
        open(0, 1, 1, new BabyUserData(ACCOUNT, 2, "b", "", 2, birth(0)));
        connectBestCode(1, 0, 1);
        // Only one command is written at connection here.
        assertEquals("82 01 00", String.join(", ", writes));
        ffc1(0x82, 0x00);
        assertTrue(last(1), isTimeSync(last(1)));
        ffc1(0x72, 0x00);
        assertEquals("88 01", last(1));
        ffc1(0x88, 0x00);
        assertEquals("73 01", last(1));
        ffc1(0x73, 0x00, 0x01, 0x00, 0x00, 0x00);
        // Zeroed packets with just the weight and the timestamp bytes set; the stored history row
        // must match the timestamp given for R02.
        int[] h02 = new int[20];
        int[] h03 = new int[20];
        h02[0] = 0x02; h02[1] = 0x10; h02[2] = 0x0E; // 3.600 kg
        h03[0] = 0x03; h03[16] = 0xA0; h03[17] = 0x12; h03[18] = 0x32; h03[19] = 0x66;
        ffc2(h02);
        ffc2(h03);
        assertEquals("78 01", last(1));
        // After the history acknowledgement, 400 ms brings one more command.
        Host.idle(400);
        assertEquals("83 01 01 14 02", last(1));
        BabyWeightData history = db.queryLastBabyWeight(ACCOUNT, 2);
        assertEquals(1714557600, history.getMeasuredTime());
        assertEquals(3.6f, history.getWeight(), 0.0001f);

        // Two live readings, 0x0BB8 = 3000 g then 0x0BB9 = 3001 g; the second shows as 3.001.
        ffc3(0x01, 0xB8, 0x0B);
        ffc3(0x01, 0xB9, 0x0B);
        assertEquals("3.001", shown(R.id.weight_value));
        h02[1] = 0xB9; h02[2] = 0x0B;
        // Timestamp cleared for the live pair, and the stored time is then the phone's.
        h03[16] = h03[17] = h03[18] = h03[19] = 0;
        ffc3(h02);
        ffc3(h03);
        BabyWeightData row = db.queryLastBabyWeight(ACCOUNT, 2);
        assertEquals(3.001f, row.getWeight(), 0.0001f);
        assertEquals(52f, row.getBodyLength(), 0.001f);
        assertEquals(35f, row.getHeadCircumference(), 0.001f);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - row.getMeasuredTime()) < 60);
        assertTrue(measure.isFinishing());
    }

    // ---------------------------------------------------------------- the transport

    @Test
    public void boundServiceConnectsRetriesAndReportsADrop() {
        open(1, 3, 1, fatUser(1, 1, 30, 175));
        // Nothing is linked until an advert arrives.
        assertFalse(BluetoothLeManager.getBluetooth().isLinked());
        advertise(3, 1, 1);
        // The advert stops the scan and opens exactly one GATT.
        assertTrue("scan stopped", shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        gattOpened(SampleGattAttributes.BC_SERVICE, SampleGattAttributes.BC_COMMAND);
        // Status 133 with a disconnect counts as a failed attempt and a second GATT is opened;
        // gattOpened() then wraps that newer one.
        scale.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        Host.idle(0);
        assertEquals("a failed attempt reconnects", 2, shadowOf(device).getBluetoothGatts().size());
        gattOpened(SampleGattAttributes.BC_SERVICE, SampleGattAttributes.BC_COMMAND);
        connected();
        assertTrue(BluetoothLeManager.getBluetooth().isLinked());
        assertTrue(visible(R.id.measure_layout));
        // The first command is written at connection without any idle.
        assertEquals("83 01 02 1E AF", writes.get(0));
        // A disconnect after linking shows the disconnect layout and clears the link state.
        scale.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Host.idle(0);
        assertTrue(visible(R.id.disconnect_layout));
        assertFalse(BluetoothLeManager.getBluetooth().isLinked());
    }

    @Test
    public void connectingToAnotherScaleClosesTheFormerGatt() {
        // The service is used directly, with no activity, to check what connect() does with an
        // existing GATT.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(service.initialize());
        service.connect(app, ADDRESS, false);
        BluetoothGatt former = shadowOf(device).getBluetoothGatts().get(0);
        service.connect(app, "11:22:33:44:55:66", false);
        // Connecting elsewhere closes the former GATT and records the new address.
        assertTrue(shadowOf(former).isClosed());
        assertEquals("11:22:33:44:55:66", service.getBluetoothDeviceAddress());
    }

    @Test
    public void noScaleFoundOffersTryAgainThenTheCauses() {
        open(1, 3, 1, fatUser(1, 1, 30, 175));
        assertTrue(visible(R.id.measure_prepare_layout));
        // 30 s without an advert ends the first scan and offers try again.
        Host.idle(30000);
        assertTrue(visible(R.id.cannot_connect_layout));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(measure.getString(R.string.try_again_text), shown(R.id.cannot_connect));
        // Try again restarts the scan; a second 30 s timeout shows the sorry text and the causes
        // and hides the button.
        measure.findViewById(R.id.try_again).performClick();
        Host.idle(0);
        assertTrue(visible(R.id.measure_prepare_layout));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Host.idle(30000);
        assertEquals(measure.getString(R.string.sorry_cannot_connect), shown(R.id.cannot_connect));
        assertTrue(visible(R.id.cause_cannot_connect));
        assertFalse(visible(R.id.try_again));
    }
}
