package com.bc.conmo.weigh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bc.conmo.weigh.Host;
import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.SplashActivity;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.data.UserData;
import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.bc.conmo.weigh.ui.common.ScaleActivity;
import com.bc.conmo.weigh.ui.common.TargetActivity;
import com.bc.conmo.weigh.ui.common.UserActivity;
import com.bc.conmo.weigh.ui.common.UserManagerActivity;
import com.bc.conmo.weigh.utils.AppUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/**
 * Set up a new user, edit the current user, manage users, set a target weight.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private DatabaseManager db;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test has a fresh data directory, so the process-wide instance is opened again.
        db = Host.freshDatabase();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
    }

    /** A bound scale of the category and its users, the first one last used; the splash routes. */
    private Intent start(int category, UserData... users) {
        db.insertDevice(new DeviceData(-1, ADDRESS, "S1", 3, category, 1));
        String scale = category == 0 ? "Baby" : "Fat";
        prefs.edit().putString("LastDeviceAddress", ADDRESS).apply();
        for (UserData u : users) {
            if (u instanceof FatUserData) db.insertFatUser((FatUserData) u);
            else db.insertBabyUser((BabyUserData) u);
        }
        if (users.length > 0) prefs.edit().putInt(scale + "LastUser", users[0].getUserId()).apply();
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.idle(2000);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static FatUserData fat(int id, String name) {
        return new FatUserData(-1, id, name, "Default", 1, "1990/05/07", 175, 0);
    }

    private static BabyUserData baby(int id, String name) {
        return new BabyUserData(-1, id, name, "Default", 2, "2024/01/01");
    }

    private static void click(Activity a, int id) {
        Host.click(a.findViewById(id));
    }

    /** Confirms the picker that is open, with its preselected value. */
    private static void pick(Activity a) {
        Host.click(Host.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                a.getString(R.string.confirm)));
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_nickname)).setText(text);
    }

    /** First time: the splash finds a scale but no user and opens the fat setup. */
    @Test
    public void setUpFirstFatUser() {
        Intent next = start(1);
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        Activity user = Host.start(UserActivity.class, next);
        type(user, "Tom");
        click(user, R.id.edit_height);
        pick(user);                              // 170 cm preselected
        click(user, R.id.edit_birth);
        pick(user);                              // 1 January, 25 years back
        click(user, R.id.group_female);
        click(user, R.id.edit_finish);

        int id = Integer.MAX_VALUE / 2;
        FatUserData row = db.queryFatUser(-1, id);
        assertEquals("Tom", row.getNickname());
        assertEquals(2, row.getGender());
        assertEquals(170f, row.getHeight(), 0f);
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 25) + "/01/01", row.getBirth());
        assertEquals(id, prefs.getInt("FatLastUser", -1));
        assertEquals(id + 1, prefs.getInt("FatDefaultId", -1));
        assertFalse(prefs.getBoolean("AppGuide", true));
        assertEquals(ScaleActivity.class.getName(),
                shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }

    /** From the baby user manager's add menu: an empty nickname is refused, then it returns. */
    @Test
    public void addBabyUserRefusesEmptyNickname() {
        start(0, baby(1, "Amy"));
        Activity manager = Host.start(UserManagerActivity.class, new Intent());
        shadowOf(manager).clickMenuItem(R.id.menu_add);
        Activity user = Host.follow(manager);
        click(user, R.id.edit_birth);
        pick(user);
        click(user, R.id.edit_finish);           // no nickname yet
        assertEquals(1, db.getBabyUserCounts());
        assertFalse(user.isFinishing());

        type(user, "Ben");
        click(user, R.id.edit_finish);
        int id = Integer.MAX_VALUE / 2;
        assertEquals("Ben", db.queryBabyUser(-1, id).getNickname());
        assertEquals(id, prefs.getInt("BabyLastUser", -1));
        assertEquals(id + 1, prefs.getInt("BabyDefaultId", -1));
        assertEquals(id, AppManager.getInstance().getBabyUser().getUserId());
        assertTrue(user.isFinishing());
    }

    /** The baby manager counts the baby users for the nine-user limit. */
    @Test
    public void ninthBabyUserIsTheLast() {
        BabyUserData[] babies = new BabyUserData[9];
        for (int i = 0; i < 9; i++) babies[i] = baby(i + 1, "Baby" + i);
        start(0, babies);
        Activity manager = Host.start(UserManagerActivity.class, new Intent());
        shadowOf(manager).clickMenuItem(R.id.menu_add);
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    /** The card opens the edit screen; leaving with a changed nickname asks, save stores it. */
    @Test
    public void editCurrentUser() {
        start(1, fat(1, "Tom"));
        Activity manager = Host.start(UserManagerActivity.class, new Intent());
        click(manager, R.id.userCard);
        Activity user = Host.follow(manager);
        type(user, "Tommy");
        user.onBackPressed();
        Host.idle(0);
        assertFalse(user.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);

        assertEquals("Tommy", db.queryFatUser(-1, 1).getNickname());
        assertEquals(175f, db.queryFatUser(-1, 1).getHeight(), 0f);
        assertEquals("Tommy", AppManager.getInstance().getFatUser().getNickname());
        assertTrue(user.isFinishing());
    }

    /** A tap makes another user current; a swipe deletes one with its measurements and photo. */
    @Test
    public void manageUsers() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bob.jpg");
        assertTrue(photo.createNewFile());
        start(1, fat(1, "Tom"), fat(2, "Ann"),
                new FatUserData(-1, 3, "Bob", Uri.fromFile(photo).toString(), 1, "1990/05/07", 175, 0));
        db.insertFatWeight(new FatWeightData(-1, 1, 1700000000, 3, 70f));
        db.insertFatWeight(new FatWeightData(-1, 3, 1700000000, 3, 80f));
        db.insertFatWeight(new FatWeightData(-1, 3, 1700086400, 3, 81f));
        Activity manager = Host.start(UserManagerActivity.class, new Intent());
        RecyclerView list = manager.findViewById(R.id.recyclerOtherUser);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.container).performClick();    // Ann
        Host.idle(0);
        assertEquals(2, AppManager.getInstance().getFatUser().getUserId());
        assertEquals(2, prefs.getInt("FatLastUser", -1));
        assertEquals("Ann", ((TextView) manager.findViewById(R.id.user_nickname)).getText().toString());

        // The others are now Tom and Bob; once the list settles, Bob's row is swiped to delete.
        Host.idle(500);
        list.getChildAt(1).findViewById(R.id.button).performClick();
        Host.idle(0);
        assertNull(db.queryFatUser(-1, 3));
        assertNull(db.queryLastFatWeight(-1, 3));
        assertNotNull(db.queryLastFatWeight(-1, 1));
        assertEquals("[3]", prefs.getString("DeletedUserIdCache", ""));
        assertFalse(photo.exists());
    }

    /** Switching the baby in the home's popup is remembered for the next start. */
    @Test
    public void switchBabyOnHome() {
        Host.bindBluetoothService();
        Activity home = Host.start(ScaleActivity.class, start(0, baby(1, "Amy"), baby(2, "Ben")));
        click(home, R.id.bar_nickname);
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.recyclerView);
        list.measure(0, 0);                     // the popup is not laid out without a screen
        list.layout(0, 0, 500, 1000);
        list.getChildAt(0).performClick();      // Ben; the current baby is not listed
        Host.idle(0);
        assertEquals(2, AppManager.getInstance().getBabyUser().getUserId());
        assertEquals(2, prefs.getInt("BabyLastUser", -1));
    }

    /** A stored target of 79.4 kg shows as 79.4 and confirm stores it back, cancel stores 0. */
    @Test
    public void setTargetWeight() {
        start(1, new FatUserData(-1, 1, "Tom", "Default", 1, "1990/05/07", 175, 79.4f));
        Activity target = Host.start(TargetActivity.class, new Intent());
        assertEquals("79.4", ((TextView) target.findViewById(R.id.target_value)).getText().toString());
        click(target, R.id.target_confirm);
        assertEquals(79.4f, db.queryFatUser(-1, 1).getTargetWeight(), 0.001f);
        click(target, R.id.cancel_target_set);
        assertEquals(0f, db.queryFatUser(-1, 1).getTargetWeight(), 0f);
    }

    /** In pounds: a stored 30 kg (66.1 lb) lies below the rule's 72 to 290 lb, so the rule starts at 72. */
    @Test
    public void targetBelowTheRuleInPounds() {
        start(1, new FatUserData(-1, 1, "Tom", "Default", 1, "1990/05/07", 175, 30f));
        AppUnit.Weight = AppUnit.WeightUnit.lb;
        try {
            click(Host.start(TargetActivity.class, new Intent()), R.id.target_confirm);
        } finally {
            AppUnit.Weight = AppUnit.WeightUnit.Kg;
        }
        assertEquals(72 / 2.2046f, db.queryFatUser(-1, 1).getTargetWeight(), 0.001f);
    }
}
