package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.zxing.client.android.Intents;

import de.milerex.apps.zix0e9.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for the scanner modules: the camera scanner of zxing-android-embedded, which the
 * app starts for a result. The device's scanner covers the app while it reads a code and hands
 * back the Intents.Scan extras; here the host does that.
 */
final class ScanHost {

    /**
     * Only static helpers; never instantiated.
     */
    private ScanHost() {
    }

    /** Taps a view without text (a floating button, a star) by its id. */
    static void tap(View view) {
        // performClick is true only if a listener handled the click. Idling then runs what the
        // click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row showing the text. */
    static View row(Activity activity, String text) throws InterruptedException {
        // see() scrolls the row onto the screen first, so the search below can reach it.
        TestHost.see(activity, text);
        View view = activity.getWindow().getDecorView();
        // A breadth-first search over the window's views. The first TextView with exactly this
        // text wins.
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(view);
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
                // Climbs to the child of the AdapterView, which is the row. The text must sit
                // inside a list.
                while (!(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                return v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Holds a finger on the list row showing the text. */
    static void longPress(Activity activity, String text) throws InterruptedException {
        View row = row(activity, text);
        // The row's parent is taken to be a ListView.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the list's long-click listener as the list would. The assertion requires that the
        // listener consumed the press.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera may be used, as the user allowed it. */
    static void grantCamera() {
        // Grants without a request dialog, for tests that do not go through the app's own request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The scanner that the app started reads a QR code (contents) and goes back to the app;
     * contents null: the user leaves the scanner without a code.
     */
    static void scan(ActivityController<MainActivity> controller, String contents) {
        // The app must already have started the scanner for a result; otherwise this is null.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, started.intent.getAction());
        // Stopping the activity stands for the scanner covering the app.
        controller.pause().stop();
        // Even a cancel comes back as an Intent, just without the RESULT extras.
        Intent result = new Intent(Intents.Scan.ACTION);
        if (contents != null) {
            result.putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        }
        // Restart, then result, then resume: Android delivers an activity result before onResume.
        controller.restart();
        shadowOf(controller.get()).receiveResult(started.intent, contents != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
