/*
 * Holds two independent Robolectric tests. The first checks that TimeUtils.secondHms formats a
 * duration the same way under a zone whose offset has changed over time. The second checks that a
 * DialogAsyncTask which cancels itself dismisses the dialog it shows.
 */
package com.norrilor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.norrilor.lib.dialog.DialogAsyncTask;
import com.norrilor.lib.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/**
 * The maker's helpers: durations as clock text, and the progress dialog of a task.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void durationsReadTheSameInEveryZone() {
        // The default zone is JVM-wide, so it is saved here and restored in finally; without that,
        // later tests in the same JVM would run in Singapore time.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Singapore was at +7:30 in 1970 and is at +8 now.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
            // 3661 s is 1 h, 1 min and 1 s. The 65 s case below has no hours and is expected as
            // mm:ss, so the hour field drops out under one hour.
            assertEquals("01:01:01", TimeUtils.secondHms(3661));
            assertEquals("01:05", TimeUtils.secondHms(65));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cancelledTaskDismissesItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogAsyncTask<Void, Void, Void> task = new DialogAsyncTask<Void, Void, Void>(activity) {
            @Override
            protected Void doInBackground(Void... voids) {
                cancel(false);
                return null;
            }
        };
        // With Runnable::run as the executor, doInBackground runs on this thread and has already
        // cancelled the task. The dialog is still expected to show until the main looper is idled,
        // which runs the task's posted completion and dismisses it.
        task.executeOnExecutor(Runnable::run);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertFalse(dialog.isShowing());
    }
}
