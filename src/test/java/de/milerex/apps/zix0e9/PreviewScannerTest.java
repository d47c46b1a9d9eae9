/*
 * Drives the preview scanner module through the camera scanner stubbed by ScanHost and the test
 * backend: each scanned token is posted to ROUTE, and a token the backend knows swaps the app's
 * token, secret and base URL for the preview app's, whose screens then replace the normal ones.
 * Saved scans live in PreviewScanDao, which the tests seed and read directly. Shakes are faked by
 * sending accelerometer readings through Robolectric's SensorManager to the registered listeners,
 * idling the main looper after each so their work runs.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.database.dao.PreviewScan;
import de.milerex.apps.zix0e9.database.dao.PreviewScanDao;
import de.milerex.apps.zix0e9.modules.previewscanner.fragment.PreviewScanFragment;
import de.milerex.apps.zix0e9.util.ShakeDetector;
import de.milerex.apps.zix0e9.util.ShakeHintPrefs;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The preview scanner: the saved preview scans, a scanned token that loads the preview app from
 * the backend, the shake hint, and shaking the device to reload or leave the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PreviewScannerTest extends WithBackend {

    /**
     * Every token lookup is posted to this route; backend.received(ROUTE) lists the requests in
     * arrival order, so index 0 is a test's first lookup.
     */
    private static final String ROUTE = "/api/v1.0/mobile/apptitan/app/PreviewTokenCrypt.json";
    /**
     * The test backend answers this token with the "Stadtfest Vorschau" app, while "festplan-2024"
     * gets the not-available answer.
     */
    private static final String TOKEN = "stadtfest-vorschau-7421";
    private PreviewScanDao scans;

    @Before
    @Override
    public void startBackend() throws Exception {
        super.startBackend();
        scans = TitanApp.getInstance().getDaoSession().getPreviewScanDao();
    }

    /** Opens the preview scanner and scans the token. */
    private MainActivity scanToken(ActivityController<MainActivity> controller, String token) throws Exception {
        MainActivity activity = controller.get();
        // Navigation is skipped when the scanner is still shown from an earlier scan, as for the
        // second scan in the first test.
        if (!(TestHost.shown(activity) instanceof PreviewScanFragment)) {
            TestHost.openFromMore(activity, "Vorschau");
            assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof PreviewScanFragment));
        }
        ScanHost.tap(activity.findViewById(R.id.scanner_new_scan_button));
        // ScanHost.scan answers the scanner activity that the button tap started, so the tap must
        // come first.
        ScanHost.scan(controller, token);
        return activity;
    }

    /** The device's accelerometer: x, y, z in m/s², each reading a moment after the one before. */
    private static void accelerometer(float[]... readings) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (float[] values : readings) {
            // Each event is stamped with System.nanoTime, so the 20 ms sleep below keeps
            // consecutive readings apart in time.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(values).setTimestamp(System.nanoTime()).build());
            // Idling the main looper lets work posted by the listeners run before the next reading
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static float[][] resting(int n) {
        float[][] readings = new float[n][];
        // Every row shares one array, which holds because nothing writes to it; the reading is the
        // device flat at rest, gravity on z only.
        Arrays.fill(readings, new float[] {0f, 0f, 9.81f});
        return readings;
    }

    /** The device lies still, then is shaken left and right (amplitude in m/s²). */
    private static void shake(float amplitude) throws InterruptedException {
        accelerometer(resting(10));
        // the detector's gravity estimate has settled; its first readings have passed the shake window
        Thread.sleep(800);
        // Flipping the sign of x swings the device left and right while gravity stays on z; the
        // six readings make three back-and-forth swings.
        float[] right = {amplitude, 0f, 9.81f};
        float[] left = {-amplitude, 0f, 9.81f};
        accelerometer(right, left, right, left, right, left);
    }

    @Test
    public void aScannedTokenLoadsThePreviewAppFromTheBackend() throws Exception {
        // Arguments: id null so the DAO assigns one, token, app name, null, scan time in
        // milliseconds, and favourite flag.
        scans.insert(new PreviewScan(null, "weihnachtsmarkt-vorschau-1200", "Weihnachtsmarkt Vorschau", null, 1_700_000_000_000L, false));
        ActivityController<MainActivity> controller = TestHost.start();
        MainActivity activity = controller.get();
        TestHost.openFromMore(activity, "Vorschau");
        TestHost.see(activity, "Weihnachtsmarkt Vorschau");

        // the user denied the camera once: told why, and asked again; that request is interrupted
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ScanHost.tap(activity.findViewById(R.id.scanner_new_scan_button));
        assertEquals("Die benötigte Berechtigung wurde nicht erteilt.", ShadowToast.getTextOfLatestToast());
        // That activity is answered with RESULT_CANCELED, so the camera is still not granted and
        // the next tap asks again.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ScanHost.tap(activity.findViewById(R.id.scanner_new_scan_button));
        TestHost.grantAsked(activity, Manifest.permission.CAMERA);
        // a code that is no preview token: the backend knows it not, the user is told
        ScanHost.scan(controller, "festplan-2024");
        TestHost.see(activity, "Vorschau nicht verfügbar");
        assertEquals("festplan-2024", backend.received(ROUTE).get(0).params.getJSONObject("data").getString("token"));
        assertTrue(TestHost.tap(activity, "OK"));
        // A rejected code is not stored, and the app keeps its own token.
        assertEquals(1, scans.count());
        assertEquals("zix0e9-app-token", TitanApp.getInstance().getLunamas().getToken());

        scanToken(controller, TOKEN);

        TestHost.see(activity, "Gerät schütteln für Optionen");
        assertEquals("zix0e9-app-token", backend.received(ROUTE).get(1).headers.get("x-lunamas-app-token"));
        List<String> texts = TestHost.texts(activity);
        assertTrue(texts.containsAll(Arrays.asList("Standplan", "Weitere Vorschau", "Scannen Sie die Codes an den Ständen des Stadtfests.")));
        assertFalse(texts.contains("Neuigkeiten"));
        assertEquals("stadtfest-app-token", TitanApp.getInstance().getLunamas().getToken());
        assertEquals("stadtfest-app-secret", TitanApp.getInstance().getLunamas().getSecret());
        assertEquals(backend.baseUrl(), TitanApp.getInstance().getLunamas().getBaseUrl());
        PreviewScan stored = scans.queryBuilder().where(PreviewScanDao.Properties.ScanValue.eq(TOKEN)).unique();
        assertEquals("Stadtfest Vorschau", stored.getAppName());
        // The accepted token is stored with the app name from the backend's answer, making two
        // saved scans.
        assertEquals(2, scans.count());

        // the hint is not wanted again
        ((CheckBox) TestHost.dialog().findViewById(R.id.dialog_preview_shakehint_checkbox)).setChecked(true);
        assertTrue(TestHost.tap(activity, "OK"));
        assertFalse(ShakeHintPrefs.isShakeHintAllowed(activity));
        assertNull(TestHost.dialog());
    }

    @Test
    public void shakingThePreviewOffersToReloadOrToLeaveIt() throws Exception {
        // With the camera granted up front, the scan button starts the scanner at once.
        ScanHost.grantCamera();
        ActivityController<MainActivity> controller = TestHost.start();
        MainActivity activity = scanToken(controller, TOKEN);
        TestHost.see(activity, "Gerät schütteln für Optionen");
        assertTrue(TestHost.tap(activity, "OK"));

        // shaking counts only from three seconds after the preview has loaded
        shake(15f);
        assertNull(TestHost.dialog());
        // Advancing the main looper's clock by three seconds ends the window in which shakes are
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // a gentle movement is no shake
        shake(4f);
        assertNull(TestHost.dialog());

        shake(15f);
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Vorschau-Optionen", "Vorschau neu laden", "Vorschau beenden")));
        assertTrue(TestHost.tap(activity, "Vorschau neu laden"));

        // asked by the preview app itself, answered with its secret
        assertTrue(TestHost.waitFor(() -> backend.received(ROUTE).size() == 2 && TestHost.texts(activity).contains("Standplan")));
        // The reload is sent with the now active preview token and the same scanned token.
        assertEquals("stadtfest-app-token", backend.received(ROUTE).get(1).headers.get("x-lunamas-app-token"));
        assertEquals(TOKEN, backend.received(ROUTE).get(1).params.getJSONObject("data").getString("token"));
        assertTrue(TestHost.waitFor(() -> TestHost.dialog() == null));
        // A reload stores no new scan.
        assertEquals(1, scans.count());

        // The reload loaded the preview again, so the three-second window must pass once more
        // before a shake counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shake(15f);
        assertTrue(TestHost.tap(activity, "Vorschau beenden"));

        // Leaving the preview finishes this activity and starts a fresh one; built from that
        // intent, it shows the normal app with its own token and an inactive shake preview.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TestHost.see(again, "Neuigkeiten");
        assertFalse(TestHost.texts(again).contains("Standplan"));
        assertEquals("zix0e9-app-token", TitanApp.getInstance().getLunamas().getToken());
        assertFalse(TitanApp.getInstance().getShakePreview().isActive());
    }

    @Test
    public void aSavedScanIsMadeAFavouriteDeletedAndLoadedAgain() throws Exception {
        // Three saved scans with rising scan times, none a favourite.
        scans.insert(new PreviewScan(null, "weihnachtsmarkt-vorschau-1200", "Weihnachtsmarkt Vorschau", null, 1_700_000_000_000L, false));
        scans.insert(new PreviewScan(null, "ostermarkt-vorschau-0400", "Ostermarkt Vorschau", null, 1_700_000_100_000L, false));
        scans.insert(new PreviewScan(null, TOKEN, "Stadtfest Vorschau", null, 1_700_000_200_000L, false));
        ShakeHintPrefs.setShakeHintAllowed(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = TestHost.launch();
        TestHost.openFromMore(activity, "Vorschau");
        TestHost.see(activity, "Stadtfest Vorschau");
        List<String> texts = TestHost.texts(activity);
        // The list is ordered by scan time ascending, so the earliest scan stands above the
        // latest.
        assertTrue(texts.indexOf("Weihnachtsmarkt Vorschau") < texts.indexOf("Stadtfest Vorschau"));
        // the list's header holds no scan: a long press or a tap on it does nothing
        ListView list = activity.findViewById(R.id.previewscanner_listview);
        // Position 0 is the list header, not a scan: its long-press listener returns false, and a
        // tap on it is handled but opens no dialog.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0)));
        assertTrue(list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0)));
        assertNull(TestHost.dialog());

        assertTrue(TestHost.tap(activity, "Favoriten"));
        assertTrue(TestHost.texts(activity).contains("Keine Inhalte vorhanden"));
        assertTrue(TestHost.tap(activity, "Alle Scans"));
        // Tapping a row's star container marks that scan as a favourite, so the favourites filter
        // shows only it.
        ScanHost.tap(ScanHost.row(activity, "Stadtfest Vorschau").findViewById(R.id.scan_is_favorite_container));
        assertTrue(TestHost.tap(activity, "Favoriten"));
        assertTrue(TestHost.texts(activity).contains("Stadtfest Vorschau"));
        assertFalse(TestHost.texts(activity).contains("Ostermarkt Vorschau"));
        assertTrue(TestHost.tap(activity, "Alle Scans"));

        ScanHost.longPress(activity, "Ostermarkt Vorschau");
        // Deleting from the long-press menu removes that row and its stored scan, leaving two.
        assertTrue(TestHost.tap(activity, "Diesen Eintrag löschen"));
        assertFalse(TestHost.texts(activity).contains("Ostermarkt Vorschau"));
        assertEquals(2, scans.count());

        // Tapping a saved row loads that preview, and its token becomes this test's first lookup.
        assertTrue(TestHost.tap(activity, "Stadtfest Vorschau"));

        TestHost.see(activity, "Standplan");
        assertEquals(TOKEN, backend.received(ROUTE).get(0).params.getJSONObject("data").getString("token"));
        // loaded from the list: kept as it was, with its date and star, and no hint
        PreviewScan stored = scans.queryBuilder().where(PreviewScanDao.Properties.ScanValue.eq(TOKEN)).unique();
        // Loading from the list keeps the original scan time and star rather than storing a new
        // scan.
        assertEquals(1_700_000_200_000L, (long) stored.getScanDate());
        assertTrue(stored.getIsFavorite());
        assertTrue(TestHost.waitFor(() -> TestHost.dialog() == null));
    }

    @Test
    public void aShakeWithAFourthJoltNotifiesOnce() throws Exception {
        // Checks the detector alone, without the app; the listener raises a counter held in a
        // one-element array.
        ShakeDetector detector = new ShakeDetector();
        int[] shakes = {0};
        detector.setListener(() -> shakes[0]++);
        detector.init(RuntimeEnvironment.getApplication());
        detector.start();

        shake(15f);
        // One more strong reading straight after a full shake must not report a second shake, so
        // the count stays at 1.
        accelerometer(new float[] {15f, 0f, 9.81f});

        assertEquals(1, shakes[0]);
    }
}
