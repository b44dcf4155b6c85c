package com.bc.conmo.weigh;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bc.conmo.weigh.sqlite.DatabaseManager;
import com.norrilor.bluetooth.service.BluetoothLeService;
import com.norrilor.lib.utils.ButtonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the tests and the start example: it hands the bound
 * BluetoothLeService's binder in, lets time pass, starts the activities that the app asks for
 * and describes the screen it lands on.
 */
public class Host {

    /** Makes bindService(BluetoothLeService) hand over the service's own binder. */
    public static void bindBluetoothService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    /** The app's database opened again: each test has a fresh data directory. */
    public static DatabaseManager freshDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Bluetooth LE on, location on and its permission granted, as a scan asks for. */
    public static void readyToScan() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Starts each activity that the given one starts, in turn, and returns the last. */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = start(cls, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    /** The fragment shown in the activity's fragment container. */
    public static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /** The first TextView under root whose text is the given one, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap, outside ButtonUtils' one-second double-tap guard, and the work it posts. */
    public static void click(View v) {
        ReflectionHelpers.setStaticField(ButtonUtils.class, "lastClickTime", 0L);
        v.performClick();
        idle(0);
    }

    /** The bytes of a hex string such as "02 BC 12". */
    public static byte[] hex(String s) {
        String[] parts = s.trim().split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /** The activity, the fragments shown and the visible views with their ids and texts. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("activity: ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) sb.append("\nfragment: ").append(f.getClass().getSimpleName());
            }
        }
        describe(activity.getWindow().getDecorView(), sb, "");
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String name = null;
        if (v.getId() != View.NO_ID) {
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        boolean shown = name != null || (text != null && text.length() > 0);
        if (shown) {
            sb.append('\n').append(indent).append(v.getClass().getSimpleName());
            if (name != null) sb.append(" #").append(name);
            if (text != null && text.length() > 0) sb.append(" \"").append(text).append('"');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb, shown ? indent + "  " : indent);
            }
        }
    }
}
