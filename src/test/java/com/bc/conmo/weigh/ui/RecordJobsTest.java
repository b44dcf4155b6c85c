/*
 * Robolectric tests that drive the weighing app from its splash screen into the home, records,
 * settings, unit, colour and language screens, then check the text, chart data and calendar marks
 * shown, along with what ends up in the database and the preferences. Each test first writes rows
 * through db and keys through prefs, then launches the splash through fatHome or an inline
 * equivalent, because the screens read that data when they start. The static helpers find views by
 * walking the window's view tree and act on them through clicks that also advance Host's clock, so
 * each assertion sees the settled screen.
 */
package com.bc.conmo.weigh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.conmo.weigh.Host;
import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.SplashActivity;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.bc.conmo.weigh.ui.common.AboutActivity;
import com.bc.conmo.weigh.ui.common.AppColorActivity;
import com.bc.conmo.weigh.ui.common.DeviceActivity;
import com.bc.conmo.weigh.ui.common.LanguageActivity;
import com.bc.conmo.weigh.ui.common.SettingActivity;
import com.bc.conmo.weigh.ui.common.TargetActivity;
import com.bc.conmo.weigh.ui.common.UnitSetActivity;
import com.bc.conmo.weigh.ui.common.UserManagerActivity;
import com.bc.conmo.weigh.utils.AppLanguage;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.view.FatParamEstimateView;
import com.daimajia.swipe.SwipeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.norrilor.lib.utils.DateUtils;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Fat and baby records, and the settings, on measurements stored here. A tall
 * screen lets every row of the lists and grids be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RecordJobsTest {

    /**
     * Handed over by Host in setUp, so each test inserts into its own empty database before any
     * activity opens.
     */
    private DatabaseManager db;
    /**
     * The same preference file the app writes, so tests can preset keys such as LastDeviceAddress
     * and read back keys such as FatAppTheme.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        db = Host.freshDatabase();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppSharedPreferences", 0);
        Host.bindBluetoothService();
        // AppUnit's weight and length units are static fields, so every test starts from kg and cm
        // whatever an earlier test left in them.
        AppUnit.Weight = AppUnit.WeightUnit.Kg;
        AppUnit.Length = AppUnit.LengthUnit.cm;
    }

    /** A fat user (male, 30, 175 cm, target 65 kg) on a scale of the given company, then the home. */
    private Activity fatHome(int company) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        // Ten days past the thirtieth birthday, so the age counts as 30 on any day the test runs.
        birth.add(Calendar.DATE, -10);
        // The birth date is written as year/month/day with slashes, the same shape UserJobsTest
        // reads back from getBirth.
        db.insertFatUser(new FatUserData(-1, 1, "Tom", "", 1,
                String.format("%1$tY/%1$tm/%1$td", birth), 175f, 65f));
        // The address matches LastDeviceAddress below, so the splash finds this scale; the company
        // code passed in decides which company's keys and ranges the screens use.
        db.insertDevice(new DeviceData(-1, "AA:BB:CC:DD:EE:FF", "S1", company, 1, 1));
        // AppGuide false and FatLastUser 1 are the values the first-user setup stores, so the
        // splash goes straight to the home with Tom as the current user.
        prefs.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", "AA:BB:CC:DD:EE:FF")
                .putInt("FatLastUser", 1).apply();
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.idle(2000);
        // After the 2000 ms idle, Host.follow returns the activity the splash started, which is
        // the home.
        return Host.follow(splash);
    }

    /**
     * The record belongs to user 1; moisture, bone and bmr are fixed, and only time, company,
     * weight, fat and muscle vary between tests.
     */
    private static FatWeightData fat(int time, int company, float weight, float fat, float muscle) {
        FatWeightData w = new FatWeightData(-1, 1, time, company, weight);
        w.setFat(fat);
        w.setMoisture(55f);
        w.setMuscle(muscle);
        w.setBone(3f);
        w.setBmr(1600f);
        return w;
    }

    /** Seconds of the given day at the given second after midnight. */
    private static int on(Date day, int second) {
        // Epoch seconds of the day's local midnight plus the offset, so offsets of 10 and 20 give
        // two records on the same day, ten seconds apart, with the 20 one newest.
        return (int) (DateUtils.getFirstZeroOfDate(day).getTime() / 1000) + second;
    }

    /** A day of this month other than today. */
    private static Date otherDay() {
        Calendar c = Calendar.getInstance();
        // Day 1 of this month unless today is the 1st, then day 2; the result is always in the
        // shown month and never today.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        return c.getTime();
    }

    private static <T extends View> List<T> views(View v, Class<T> cls, List<T> out) {
        // Subtrees that are not shown are skipped, so hidden fragments, tabs and rows add nothing
        // to the result.
        if (!v.isShown()) return out;
        if (cls.isInstance(v)) out.add(cls.cast(v));
        // The walk is depth first in child order, so the list follows the layout from top to
        // bottom; rows() and points() rely on that order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
        return out;
    }

    private static <T extends View> List<T> views(Activity a, Class<T> cls) {
        return views(a.getWindow().getDecorView(), cls, new ArrayList<T>());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        // Host is advanced 1100 ms after each click, so the next assertion sees whatever the click
        // scheduled within that span.
        Host.idle(1100);
    }

    /** The y values of the chart shown, one a day. */
    private static List<Float> points(Activity a) {
        // Uses the first chart in the window and only its first data set.
        LineChart chart = views(a, LineChart.class).get(0);
        List<Float> ys = new ArrayList<>();
        for (Entry e : chart.getLineData().getDataSets().get(0).getEntries()) ys.add(e.getY());
        return ys;
    }

    private static List<String> limitLines(Activity a) {
        List<String> labels = new ArrayList<>();
        // Labels come back in the order the lines were added to the left axis: the average first,
        // then the target.
        for (LimitLine l : views(a, LineChart.class).get(0).getAxisLeft().getLimitLines()) {
            labels.add(l.getLabel());
        }
        return labels;
    }

    /** Days of the month marked on the calendar as having records. */
    private static TreeSet<Integer> marked(Activity a) {
        TreeSet<Integer> days = new TreeSet<>();
        for (CheckedTextView d : views(a, CheckedTextView.class)) {
            CharSequence t = d.getText();
            // A day counts as marked only when its label carries a DotSpan; its text is then
            // parsed as the day number.
            if (t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), DotSpan.class).length > 0) {
                days.add(Integer.valueOf(t.toString()));
            }
        }
        return days;
    }

    private static void pickDay(Activity a, Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        String n = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        for (CheckedTextView d : views(a, CheckedTextView.class)) {
            // The first cell whose text equals the day number is clicked.
            if (d.getText().toString().equals(n)) {
                click(d);
                return;
            }
        }
        // Fails the test when no shown cell carries that number.
        throw new AssertionError("no day " + n);
    }

    /** The weight texts of the calendar's record list. */
    private static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        for (TextView t : views(list, TextView.class, new ArrayList<TextView>())) {
            // Only the weight field of each row is kept, so the list reads newest first in the
            // order the adapter lays the rows out.
            if (t.getId() == R.id.weight) out.add(t.getText().toString());
        }
        return out;
    }

    private static void deleteRow(Activity a, int index) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        View row = list.getChildAt(index);
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        Host.idle(500);
        click(row.findViewById(R.id.button));
    }

    private static Activity openRecords(Activity home) {
        shadowOf(home).clickMenuItem(R.id.menu_record);
        return Host.follow(home);
    }

    private static void openCalendar(Activity record) {
        click(record.findViewById(R.id.menu_calendar));
    }

    @Test
    public void fatChart() {
        Date today = new Date();
        Date first = DateUtils.getFirstDayOfWeek(today);
        // A second day in the same week as today: the week's first day, or the day after it when
        // today is that first day.
        Date other = DateUtils.isSameDay(first, today) ? DateUtils.addOneDay(first) : first;
        db.insertFatWeight(fat(on(today, 10), 3, 70f, 21f, 75f));
        db.insertFatWeight(fat(on(today, 20), 3, 72f, 22f, 75f));
        db.insertFatWeight(fat(on(other, 10), 3, 68f, 20f, 75f));
        Activity record = openRecords(fatHome(3));

        Float[] week = new Float[7];
        Arrays.fill(week, 0f);
        // Day index inside the week: one hour is added before the whole-day division so a 23-hour
        // daylight-saving day still counts as a full day. For example, three days after the week
        // start gives (3 × 86400000 + 3600000) / 86400000 = 3.
        week[(int) ((DateUtils.getFirstZeroOfDate(today).getTime() - first.getTime() + 3600000L) / 86400000L)] = 72f;
        week[(int) ((DateUtils.getFirstZeroOfDate(other).getTime() - first.getTime() + 3600000L) / 86400000L)] = 68f;
        // Today plots 72, its later record, rather than 71, the mean of 70 and 72; days with no
        // record plot 0.
        assertEquals(Arrays.asList(week), points(record));
        assertEquals("Weight: Kg", text(record, R.id.weight_text));
        // The target line is the 65 kg that fatHome gives Tom.
        assertEquals(Arrays.asList("Average: 70.0Kg", "Target weight: 65.0Kg"), limitLines(record));

        RecyclerView keys = record.findViewById(R.id.recyclerView);
        // The second key switches the chart to body fat: 22 is today's later value, and neither
        // the average line nor the target line is drawn.
        click(keys.getChildAt(1));
        assertEquals("Body fat: %", text(record, R.id.weight_text));
        assertTrue(points(record).contains(22f));
        assertTrue(limitLines(record).isEmpty());

        TabLayout tabs = record.findViewById(R.id.tabLayout);
        // The tab strip's first child holds the tabs; tab 1 plots one point per day of this month,
        // and tab 2 plots one per day of this year.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), points(record).size());
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR), points(record).size());
        assertTrue(points(record).contains(22f));
    }

    @Test
    public void fatCalendarAndReport() {
        Date other = otherDay();
        db.insertFatWeight(fat(on(new Date(), 10), 3, 70f, 21f, 75f));
        db.insertFatWeight(fat(on(new Date(), 20), 3, 72f, 22f, 75f));
        db.insertFatWeight(fat(on(other, 30), 3, 68f, 18f, 75f));
        Activity record = openRecords(fatHome(3));
        openCalendar(record);

        Calendar c = Calendar.getInstance();
        // Both today and otherDay()'s day of the month must carry a dot, and no other day.
        TreeSet<Integer> days = new TreeSet<>(Arrays.asList(c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1));
        assertEquals(days, marked(record));
        // Today is selected when the calendar opens; its two records are listed newest first, so
        // 72 comes before 70.
        assertEquals(Arrays.asList("72.0Kg", "70.0Kg"), rows(record));

        pickDay(record, other);
        assertEquals(Arrays.asList("68.0Kg"), rows(record));
        RecyclerView list = record.findViewById(R.id.recyclerView);
        // Tapping a row opens its report; Host.screen renders the window as text, including the
        // fragment's name.
        click(list.getChildAt(0).findViewById(R.id.container));
        String report = Host.screen(record);
        assertTrue(report, report.contains("FatRecordParamFragment"));
        assertTrue(report, report.contains("Weight: 68.0Kg"));
        assertTrue(report, report.contains(record.getString(R.string.fat_estimate1)));
        // The report shows six estimate bars.
        assertEquals(6, views(record, FatParamEstimateView.class).size());
    }

    /** Shown in pounds, 70 kg, 2.8 kg of bone and 11 kg of protein are each in the standard range. */
    @Test
    public void reportInPounds() {
        FatWeightData w = fat(on(otherDay(), 30), 3, 70f, 18f, 75f);
        w.setBone(2.8f);
        w.setProtein(11f);
        db.insertFatWeight(w);
        // The unit preference key carries the company code, here 3, the same way
        // Fat1LastWeightUnit does for company 1.
        prefs.edit().putString("Fat3LastWeightUnit", "Lb").apply();
        Activity record = openRecords(fatHome(3));
        openCalendar(record);
        pickDay(record, otherDay());
        click(((RecyclerView) record.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.container));
        String report = Host.screen(record);
        // The stored 70 kg reads as 154.4 Lb once the company's unit is pounds.
        assertTrue(report, report.contains("Weight: 154.4Lb"));
        for (int id : new int[]{R.string.weight_estimate2, R.string.bone_estimate2, R.string.protein_estimate2}) {
            assertTrue(report, report.contains(record.getString(id)));
        }
    }

    @Test
    public void deleteRecord() {
        db.insertFatWeight(fat(on(new Date(), 10), 3, 70f, 21f, 75f));
        db.insertFatWeight(fat(on(new Date(), 20), 3, 72f, 22f, 75f));
        Activity record = openRecords(fatHome(3));
        openCalendar(record);
        // Row 0 is the newest record, 72 kg, so only the 70 kg record remains, both on screen and
        // in the database.
        deleteRow(record, 0);
        assertEquals(Arrays.asList("70.0Kg"), rows(record));
        assertEquals(1, db.queryFatWeightInDay(-1, 1, new Date()).size());
        // With the 72 kg record gone, the 70 kg one becomes the user's last weight.
        assertEquals(70f, db.queryLastFatWeight(-1, 1).getWeight(), 0f);
    }

    @Test
    public void dayWithoutRecord() {
        db.insertFatWeight(fat(on(new Date(), 10), 3, 70f, 21f, 75f));
        Activity record = openRecords(fatHome(3));
        openCalendar(record);
        pickDay(record, otherDay());
        // A day without records shows an empty list.
        assertTrue(rows(record).isEmpty());
    }

    @Test
    public void babyRecords() {
        Date other = otherDay();
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.MONTH, -6);
        db.insertBabyUser(new BabyUserData(-1, 1, "Amy", "", 2, String.format("%1$tY/%1$tm/%1$td", birth)));
        // Category 0 makes this a baby scale, so the splash opens the baby home with BabyLastUser
        // as the current baby.
        db.insertDevice(new DeviceData(-1, "AA:BB:CC:DD:EE:01", "B36", 1, 0, 1));
        db.insertBabyWeight(new BabyWeightData(-1, 1, on(new Date(), 10), 1, 7.5f, 66f, 42f));
        db.insertBabyWeight(new BabyWeightData(-1, 1, on(new Date(), 20), 1, 7.6f, 67f, 43f));
        // A fat record on another day, which the baby calendar must not mark.
        db.insertFatWeight(fat(on(other, 10), 1, 70f, 21f, 75f));
        prefs.edit().putBoolean("AppGuide", false).putString("LastDeviceAddress", "AA:BB:CC:DD:EE:01")
                .putInt("BabyLastUser", 1).apply();
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.idle(2000);
        Activity record = openRecords(Host.follow(splash));
        // 7.6 is the day's later first value; button2 and button3 plot the record's second and
        // third values, 67 and 43.
        assertTrue(points(record).contains(7.6f));
        click(record.findViewById(R.id.button2));
        assertTrue(points(record).contains(67f));
        click(record.findViewById(R.id.button3));
        assertTrue(points(record).contains(43f));

        openCalendar(record);
        assertEquals(new TreeSet<>(Arrays.asList(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))), marked(record));
        assertEquals(2, rows(record).size());
        // Deleting row 0 removes the newer record, which leaves 7.5 as the last baby weight.
        deleteRow(record, 0);
        assertEquals(1, rows(record).size());
        assertEquals(7.5f, db.queryLastBabyWeight(-1, 1).getWeight(), 0f);
    }

    @Test
    public void muscleControlChartCentresOnItsValues() {
        FatWeightData w = fat(on(new Date(), 10), 0, 70f, 21f, 75f);
        w.setMuscleControl(2.5f);
        db.insertFatWeight(w);
        Activity record = openRecords(fatHome(0));
        RecyclerView keys = record.findViewById(R.id.recyclerView);
        // The holder at position 14 exists only once the list has scrolled to it, so the scroll
        // and idle come before the lookup.
        keys.scrollToPosition(14);    // company 0's keys: muscle_control is the fifteenth
        Host.idle(0);
        click(keys.findViewHolderForAdapterPosition(14).itemView);
        YAxis axis = views(record, LineChart.class).get(0).getAxisLeft();
        // The failure message prints the axis minimum and maximum; 2.5 must lie strictly between
        // them.
        assertTrue(axis.mAxisMinimum + ", " + axis.mAxisMaximum, axis.mAxisMinimum < 2.5f && 2.5f < axis.mAxisMaximum);
    }

    @Test
    public void settingsRows() {
        Activity home = fatHome(3);
        ListView nav = home.findViewById(R.id.nav_item_list);
        // The navigation list's fourth item opens the settings screen.
        nav.performItemClick(nav.getChildAt(3), 3, 3);
        Activity setting = Host.follow(home);
        assertTrue(setting instanceof SettingActivity);
        int[] rows = {R.id.user_manager, R.id.device_manager, R.id.target_weight, R.id.app_color,
                R.id.unit_choose, R.id.language_choose, R.id.about};
        Class<?>[] opened = {UserManagerActivity.class, DeviceActivity.class, TargetActivity.class,
                AppColorActivity.class, UnitSetActivity.class, LanguageActivity.class, AboutActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            click(setting.findViewById(rows[i]));
            // Each row must start its own screen, in the order of the two arrays; the device row
            // also carries ExtraDevice naming the list fragment.
            next = shadowOf(setting).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            if (i == 1) assertEquals("DeviceListFragment", next.getStringExtra("ExtraDevice"));
        }
        assertTrue(Host.screen(setting), Host.screen(setting).contains("\"About\""));
        // After the loop, next holds the About intent, which is used to start AboutActivity and
        // read its title.
        assertEquals("About", text(Host.start(AboutActivity.class, next), R.id.bar_title));
    }

    @Test
    public void unitShownOnHome() {
        Date today = new Date();
        Date first = DateUtils.getFirstDayOfWeek(today);
        db.insertFatWeight(fat(on(today, 10), 1, 70f, 21f, 75f));
        // The second record lands on another day of the same week, chosen as in fatChart, so the
        // week chart has two points.
        db.insertFatWeight(fat(on(DateUtils.isSameDay(first, today) ? DateUtils.addOneDay(first) : first, 10), 1, 70f, 21f, 75f));
        Activity home = fatHome(1);
        Activity units = Host.start(UnitSetActivity.class, new Intent());
        RecyclerView weights = units.findViewById(R.id.recyclerWeight);
        List<String> options = new ArrayList<>();
        for (TextView t : views(weights, TextView.class, new ArrayList<TextView>())) options.add(t.getText().toString());
        assertEquals(Arrays.asList("Kg", "Lb"), options);
        // The second option in each list is pounds for weight and inches for length; both are
        // stored under company 1's keys.
        click(weights.getChildAt(1));
        RecyclerView lengths = units.findViewById(R.id.recyclerLength);
        click(lengths.getChildAt(1));
        assertEquals("Lb", prefs.getString("Fat1LastWeightUnit", ""));
        assertEquals("in", prefs.getString("Fat1LastLengthUnit", ""));
        home = Host.start(com.bc.conmo.weigh.ui.common.ScaleActivity.class, new Intent());
        String screen = Host.screen(home);
        // The target 65 kg reads 143.3 Lb, since 65 × 2.2046 = 143.30.
        assertTrue(screen, screen.contains("143.3Lb\""));
        // The stored 70 kg in the grid's weight cell: 70 * 2.2046 = 154.32, shown with an even last digit.
        View cell = (View) Host.viewWithText(home.getWindow().getDecorView(),
                home.getString(R.string.weight)).getParent();
        assertEquals(screen, "154.4", ((TextView) cell.findViewById(R.id.item_valueTv)).getText().toString());
        assertTrue(screen, screen.contains("#item_unitTv \"Lb\""));

        // The chart's lines stand in pounds too, as its points do, and their labels read the same.
        Activity record = openRecords(home);
        // The expected labels come from AppUnit's own formatter for company 1, so they track its
        // unit and rounding.
        assertEquals(Arrays.asList("Average: " + AppUnit.getWeightTextWithUnit(1, 70f),
                "Target weight: " + AppUnit.getWeightTextWithUnit(1, 65f)), limitLines(record));
        assertEquals(143.3f, views(record, LineChart.class).get(0).getAxisLeft().getLimitLines().get(1).getLimit(), 0.1f);

        // A locale with a decimal comma opens the chart too.
        Locale locale = Locale.getDefault();
        // The default locale is restored in finally, so later tests keep their number formats.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1, views(openRecords(home), LineChart.class).size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void appColour() {
        fatHome(3);
        // A settings screen is already running when the colour changes, to check how it reacts on
        // return.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity colour = Host.start(AppColorActivity.class, new Intent());
        click(colour.findViewById(R.id.app_color_green));
        assertEquals(R.style.AppGreenTheme, prefs.getInt("FatAppTheme", 0));
        // Picking green stores the theme, then the colour screen finishes and starts a new one
        // with the green check shown.
        assertTrue(colour.isFinishing());
        Activity again = Host.follow(colour);
        assertEquals(View.VISIBLE, again.findViewById(R.id.check_green).getVisibility());
        setting.pause().resume();
        // On resume, the open settings screen finishes itself and starts a new SettingActivity, so
        // it comes back in the new theme.
        assertTrue(setting.get().isFinishing());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(setting.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void language() {
        fatHome(3);
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity lang = Host.start(LanguageActivity.class, new Intent());
        RecyclerView list = lang.findViewById(R.id.recyclerLanguage);
        // The second row picks simplified Chinese; the restarted screen then shows its title in
        // that language, and the open settings screen finishes on resume.
        click(list.getChildAt(1));
        assertEquals(Locale.SIMPLIFIED_CHINESE, AppLanguage.getUserLocale(prefs));
        Activity again = Host.follow(lang);
        assertEquals("语言", text(again, R.id.bar_title));
        setting.pause().resume();
        assertTrue(setting.get().isFinishing());
    }

    @Test
    public void otherRangeForCompanyOne() {
        db.insertFatWeight(fat(on(new Date(), 10), 1, 70f, 18.5f, 40f));
        Activity home = fatHome(1);
        RecyclerView grid = home.findViewById(R.id.recyclerWeight);
        // Under company 1, tapping the grid's second cell opens the estimate dialog, and for this
        // record with 18.5% fat its texts include fat_estimate2.
        click(grid.getChildAt(1));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("FatParamEstimateDialogFragment");
        List<String> shown = new ArrayList<>();
        for (TextView t : views(dialog.getDialog().getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            shown.add(t.getText().toString());
        }
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.fat_estimate2)));
    }
}
