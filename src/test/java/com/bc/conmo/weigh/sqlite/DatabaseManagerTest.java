/*
 * Exercises DatabaseManager on a SQLite file under Robolectric. Users are inserted, renumbered,
 * updated and deleted, and devices are listed in a set order and filtered by account. Weight rows
 * are grouped by day, week, month and year, and a version 1 file is opened and upgraded. Times are
 * int seconds built from local dates, so the period queries depend on the default time zone and
 * locale. Private fields are reached through reflection where no public method exposes them.
 */
package com.bc.conmo.weigh.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.Host;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.data.WeightData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Users, devices and measurements in scales.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private static final int ACCOUNT = -1;
    private DatabaseManager db;

    @Before
    public void setUp() {
        // Host.freshDatabase nulls the static instance, so this manager opens a new scales.db in
        // the test's empty data directory.
        db = Host.freshDatabase();
    }

    /** Seconds of a local time in March 2024 (11th = Monday, 13th = Wednesday). */
    private static int at(int day, int hour) {
        // Uses local time in the default zone, turned from milliseconds into seconds and narrowed
        // to int.
        return (int) (new GregorianCalendar(2024, Calendar.MARCH, day, hour, 0).getTimeInMillis() / 1000);
    }

    private static Date day(int day) {
        // Noon keeps the chosen day well away from either midnight when the period queries
        // truncate it.
        return new GregorianCalendar(2024, Calendar.MARCH, day, 12, 0).getTime();
    }

    private static FatWeightData fat(int uid, int time, float weight) {
        // The fourth argument is the company code, 0 here, and the fat value lets the tests check
        // that a column other than weight is read back.
        FatWeightData w = new FatWeightData(ACCOUNT, uid, time, 0, weight);
        w.setFat(21f);
        return w;
    }

    private static String weights(List<? extends WeightData> list) {
        List<String> out = new ArrayList<>();
        for (WeightData w : list) {
            // Days without a row come back as null in the period lists and print as -.
            out.add(w == null ? "-" : String.valueOf(w.getWeight()));
        }
        return out.toString();
    }

    @Test
    public void usersAreStoredRenumberedAndRemoved() {
        db.insertFatUser(new FatUserData(ACCOUNT, 1073741823, "Tom", "file:///a.jpg", 1, "1994/05/03", 175f, 0f));
        db.insertFatUser(new FatUserData(ACCOUNT, 3, "Ann", "", 2, "1990/01/02", 160f, 50f));
        db.insertFatUser(new FatUserData(ACCOUNT, 2, "Bob", "", 1, "1980/12/31", 180f, 0f));

        // The scale numbers the new user: 1073741823 becomes 1.
        db.updateFatUserId(ACCOUNT, 1, 1073741823);
        // The new id is passed first and the old one second, and after the update the old id finds
        // nothing.
        assertNull(db.queryFatUser(ACCOUNT, 1073741823));
        FatUserData tom = db.queryFatUser(ACCOUNT, 1);
        assertEquals("Tom file:///a.jpg 1 1994/05/03 175.0 0.0", tom.getNickname() + " " + tom.getIconUri()
                + " " + tom.getGender() + " " + tom.getBirth() + " " + tom.getHeight() + " " + tom.getTargetWeight());

        tom.setNickname("Tommy");
        tom.setTargetWeight(65f);
        db.updateFatUser(tom);
        assertEquals("Tommy 65.0", db.queryFatUser(ACCOUNT, 1).getNickname() + " " + db.queryFatUser(ACCOUNT, 1).getTargetWeight());

        // queryFatUsers lists the account's users other than the given id; Bob (id 2) comes before
        // Ann (id 3) although Ann was inserted first.
        List<FatUserData> others = db.queryFatUsers(ACCOUNT, 1);
        assertEquals("Bob Ann", others.get(0).getNickname() + " " + others.get(1).getNickname());
        assertEquals(3, db.getFatUserCounts());

        db.deleteFatUser(ACCOUNT, 3);
        assertNull(db.queryFatUser(ACCOUNT, 3));
        assertEquals(2, db.getFatUserCounts());

        db.insertBabyUser(new BabyUserData(ACCOUNT, 1073741823, "Lily", "", 2, "2023/06/01"));
        db.updateBabyUserId(ACCOUNT, 4, 1073741823);
        BabyUserData lily = db.queryBabyUser(ACCOUNT, 4);
        assertEquals("Lily 2 2023/06/01", lily.getNickname() + " " + lily.getGender() + " " + lily.getBirth());
        assertEquals(1, db.getBabyUserCounts());
        // Lily, now id 4, is the only baby user, so the list without id 4 is empty.
        assertTrue(db.queryBabyUsers(ACCOUNT, 4).isEmpty());
    }

    @Test
    public void devicesListTheCurrentCategoryAndDeviceFirst() throws Exception {
        db.insertDevice(new DeviceData(ACCOUNT, "AA", "S1", 3, 1, 1));
        db.insertDevice(new DeviceData(ACCOUNT, "BB", "B36", 1, 0, 1));
        db.insertDevice(new DeviceData(ACCOUNT, "CC", "W20", 1, 1, 1));
        db.insertDevice(new DeviceData(0, "DD", "W66", 1, 1, 2));

        List<String> order = new ArrayList<>();
        for (DeviceData d : db.queryDevices(ACCOUNT, "AA", 1)) {
            order.add(d.getAddress());
        }
        // The given device AA comes first, then CC from category 1, then BB from category 0; DD
        // belongs to account 0 and is left out.
        assertEquals(Arrays.asList("AA", "CC", "BB"), order);

        db.updateDevice(new DeviceData(ACCOUNT, "CC", "Kitchen", 1, 1, 1));
        DeviceData cc = db.queryDeviceByAddress(ACCOUNT, "CC");
        assertEquals("Kitchen 1/1/1", cc.getName() + " " + cc.getCompanyCode() + "/" + cc.getCategory() + "/" + cc.getType());

        assertTrue(db.isDeviceExist(ACCOUNT, "AA"));
        db.deleteDevice(ACCOUNT, "AA");
        assertFalse(db.isDeviceExist(ACCOUNT, "AA"));
        assertFalse(db.isDeviceExist(ACCOUNT, "DD"));
        assertNull(db.queryDeviceByAddress(ACCOUNT, "AA"));

        // A query without parameters, then clearing the table for every account.
        Field field = DatabaseManager.class.getDeclaredField("db");
        field.setAccessible(true);
        // The db field is private, so reflection hands its SQLiteDatabase to rawQueryData, and the
        // null argument array runs the query with no bound parameters.
        Cursor all = db.getTableManager("Device").rawQueryData((SQLiteDatabase) field.get(db),
                "SELECT * FROM Device;", null);
        // Three rows remain across all accounts, BB, CC and DD, since AA was deleted.
        assertEquals(3, all.getCount());
        all.close();
        db.deleteDeviceAll();
        assertFalse(db.isDeviceExist(ACCOUNT, "CC"));
        assertFalse(db.isDeviceExist(0, "DD"));
    }

    @Test
    public void weightsAreQueriedByDayWeekMonthAndYear() {
        db.insertFatWeight(fat(1, at(11, 20), 70.4f));
        // User 1 gets rows on the 11th at 08:00 and 20:00 and on the 13th at 07:00; user 2's 90.0
        // on the 11th must stay out of user 1's results.
        db.batchInsertFatWeight(Arrays.asList(fat(1, at(11, 8), 70.0f), fat(1, at(13, 7), 71.0f),
                fat(2, at(11, 22), 90.0f)));

        // Last inserted row, not the latest measured.
        FatWeightData last = db.queryLastFatWeight(ACCOUNT, 1);
        assertEquals(71.0f, last.getWeight(), 0);
        assertEquals(at(13, 7), last.getMeasuredTime());
        assertEquals(21f, last.getFat(), 0);

        // 70.4 from 20:00 is listed before 70.0 from 08:00, and user 2's row on the same day is
        // not included.
        assertEquals("[70.4, 70.0]", weights(db.queryFatWeightInDay(ACCOUNT, 1, day(11))));

        // One entry per day, the last of the day, null for days without one.
        String[] week = new String[7];
        Arrays.fill(week, "-");
        int first = Calendar.getInstance().getFirstDayOfWeek();
        // Slot indexes follow the default locale's first weekday: Monday is 0 and Wednesday 2 when
        // weeks start on Monday, and 1 and 3 when they start on Sunday. Monday holds 70.4 because
        // its 20:00 row is the later one.
        week[(Calendar.MONDAY - first + 7) % 7] = "70.4";
        week[(Calendar.WEDNESDAY - first + 7) % 7] = "71.0";
        assertEquals(Arrays.toString(week), weights(db.queryFatWeightInWeek(ACCOUNT, 1, day(13))));

        List<FatWeightData> month = db.queryFatWeightInMonth(ACCOUNT, 1, day(13));
        // There is one slot per day of March; index 10 is the 11th and index 12 the 13th.
        assertEquals(31, month.size());
        assertEquals(70.4f, month.get(10).getWeight(), 0);
        assertEquals(71.0f, month.get(12).getWeight(), 0);
        List<FatWeightData> year = db.queryFatWeightInYear(ACCOUNT, 1, day(13));
        // The test year is a leap year, so there are 366 slots, and the 11th of March sits at 31 +
        // 29 + 10 = 70.
        assertEquals(366, year.size());
        assertEquals(70.4f, year.get(31 + 29 + 10).getWeight(), 0);
        // removeAll with a list holding null strips every empty day, leaving the two measured
        // days.
        year.removeAll(Arrays.asList((FatWeightData) null));
        assertEquals(2, year.size());

        Set<String> days = new TreeSet<>();
        for (Calendar c : db.queryFatRecordDays(ACCOUNT, 1)) {
            // Calendar.MONTH counts from 0, hence the +1, and the set merges the two rows of the
            // 11th into one day.
            days.add(c.get(Calendar.MONTH) + 1 + "/" + c.get(Calendar.DAY_OF_MONTH));
        }
        assertEquals("[3/11, 3/13]", days.toString());

        // The weight 0 differs from the stored 70.4, so the row is found by account, user and time
        // rather than by weight.
        db.deleteFatDataByOnce(fat(1, at(11, 20), 0f));
        assertEquals("[70.0]", weights(db.queryFatWeightInDay(ACCOUNT, 1, day(11))));
        db.deleteFatDataByUser(ACCOUNT, 1);
        assertNull(db.queryLastFatWeight(ACCOUNT, 1));
        // Deleting by user leaves user 2's rows in place.
        assertEquals(90.0f, db.queryLastFatWeight(ACCOUNT, 2).getWeight(), 0);
    }

    @Test
    public void babyWeightsKeepLengthAndHead() {
        db.batchInsertBabyWeight(Arrays.asList(new BabyWeightData(ACCOUNT, 4, at(11, 9), 1, 3.0f, 50f, 34f),
                new BabyWeightData(ACCOUNT, 4, at(13, 9), 1, 3.2f, 51f, 34.5f)));
        BabyWeightData last = db.queryLastBabyWeight(ACCOUNT, 4);
        assertEquals("3.2 51.0 34.5 1", last.getWeight() + " " + last.getBodyLength() + " "
                + last.getHeadCircumference() + " " + last.getCompany());
        assertEquals(2, db.queryBabyRecordDays(ACCOUNT, 4).size());
        assertEquals("[3.0]", weights(db.queryBabyWeightInDay(ACCOUNT, 4, day(11))));
        db.deleteBabyDataByOnce(last);
        // Deleting the latest row makes the row of the 11th the last one again.
        assertEquals(3.0f, db.queryLastBabyWeight(ACCOUNT, 4).getWeight(), 0);
    }

    @Test
    public void versionOneDatabaseGainsTheCompanyColumn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = app.getDatabasePath("scales.db").getPath();
        // Close the instance of setUp and replace its file with a version 1 database.
        Field field = DatabaseManager.class.getDeclaredField("db");
        field.setAccessible(true);
        ((SQLiteDatabase) field.get(db)).close();
        // Deleting the file lets openOrCreateDatabase build the version 1 tables from scratch at
        // the same path.
        app.deleteDatabase("scales.db");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        v1.execSQL("CREATE TABLE FatWeight(_id INTEGER PRIMARY KEY AUTOINCREMENT, a_id INTEGER NOT NULL, "
                + "u_id INTEGER NOT NULL, measured_time INTEGER NOT NULL, weight Float, fat Float, "
                + "muscle Float, moisture Float, bmr Float, bmi Float, bone Float, protein Float, "
                + "skeletal_muscle Float, muscle_control Float, weight_control Float, standard_weight Float, "
                + "fat_mass Float, fat_free_mass Float, visceral_fat Float, obesity_level Float, body_age Float);");
        v1.execSQL("CREATE TABLE BabyWeight(_id INTEGER PRIMARY KEY AUTOINCREMENT, a_id INTEGER NOT NULL, "
                + "u_id INTEGER NOT NULL, measured_time INTEGER NOT NULL, weight Float, body_length Float, "
                + "head_circumference Float);");
        v1.execSQL("INSERT INTO FatWeight(a_id, u_id, measured_time, weight, fat) VALUES (?, ?, ?, ?, ?);",
                new Object[]{ACCOUNT, 1, at(11, 8), 70.0, 21.0});
        v1.execSQL("INSERT INTO BabyWeight(a_id, u_id, measured_time, weight, body_length, head_circumference) "
                + "VALUES (?, ?, ?, ?, ?, ?);", new Object[]{ACCOUNT, 4, at(11, 9), 3.0, 50.0, 34.0});
        // Marking the file as version 1 makes the next open treat it as the older schema, whose
        // tables lack the company column.
        v1.setVersion(1);
        v1.close();

        db = Host.freshDatabase();
        FatWeightData fat = db.queryLastFatWeight(ACCOUNT, 1);
        // Rows written before the upgrade read company 0.
        assertEquals("70.0 21.0 0", fat.getWeight() + " " + fat.getFat() + " " + fat.getCompany());
        assertEquals(0, db.queryLastBabyWeight(ACCOUNT, 4).getCompany());
        FatWeightData fresh = new FatWeightData(ACCOUNT, 1, at(13, 7), 2, 71f);
        db.insertFatWeight(fresh);
        // A row inserted after the upgrade keeps its company, 2.
        assertEquals(2, db.queryLastFatWeight(ACCOUNT, 1).getCompany());
    }
}
