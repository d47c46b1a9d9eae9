/*
 * Drives the main activity through back presses and through the answers of the backend's version
 * check. Each test sets fields of backend.versionCheck before launching, so the app sees them on
 * its first request. launched() returns only once the start page's entry text shows, so later taps
 * act on a loaded screen.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.util.Gatekeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back navigation and leaving the app; the backend's version check. */
@RunWith(RobolectricTestRunner.class)
public class BackAndVersionCheckTest extends WithBackend {

    private MainActivity launched() throws Exception {
        MainActivity activity = TestHost.launch();
        // The wait is asserted, so a start that never loads fails here and not as some later
        // missing text.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Termine")));
        return activity;
    }

    @Test
    public void backDeeperGoesBackAndAtTheRootAsksWhetherToLeave() throws Exception {
        MainActivity activity = launched();
        TestHost.tap(activity, "Mehr");
        TestHost.waitFor(() -> TestHost.texts(activity).contains("Menü"));
        TestHost.tap(activity, "Menü");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Presse")));

        // From the menu's subpage one press goes back a single level and opens no dialog; only a
        // press at the root asks about leaving.
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Webseite")));
        assertNull(TestHost.dialog());

        activity.onBackPressed();
        // Declining keeps the activity running, so the next press must ask again before "Ja"
        // finishes it.
        TestHost.tap(activity, "Nein");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(TestHost.texts(activity).contains("Möchtest du die App wirklich beenden?"));
        TestHost.tap(activity, "Ja");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppBelowTheMinimumVersionGetsTheUpdatePageAndStaysThere() throws Exception {
        // With both minimum and available set to 2.0 the update page is mandatory, and after
        // settling the gatekeeper fragment must still fill the container.
        backend.versionCheck.put("minimum_version", "2.0").put("available_version", "2.0");
        MainActivity activity = TestHost.launch();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Jetzt aktualisieren")));
        TestHost.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Gatekeeper.GatekeeperFragment);
    }

    @Test
    public void aNewerVersionIsOfferedInADialogAndAnUpToDateAppSeesNothing() throws Exception {
        backend.versionCheck.put("available_version", "1.1");
        MainActivity activity = launched();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Update verfügbar")));
        TestHost.tap(activity, "Später");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);

        // launched again after the session expired: the app asks the backend again
        backend.versionCheck.put("available_version", "1.0");
        // Backdating the session timestamp by 16 minutes (16 * 60 * 1000 = 960000 ms) makes the
        // next launch check again, which is why two config requests are awaited.
        TitanApp.getInstance().getSessionState().setTimestamp(System.currentTimeMillis() - 16 * 60 * 1000);
        launched();
        assertTrue(TestHost.waitFor(() -> backend.received(TestHost.CONFIG).size() == 2));
        TestHost.settle();
        // Now that available_version is 1.0, the second check must not open the update dialog.
        assertNull(TestHost.dialog());
    }

    @Test
    public void aLockedAppShowsTheLockPage() throws Exception {
        backend.versionCheck.put("locked", true);
        MainActivity activity = TestHost.launch();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Die App ist derzeit gesperrt.")));
    }
}
