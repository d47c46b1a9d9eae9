/*
 * Checks how the main activity gets its config. With no backend it offers a retry that succeeds
 * once a new backend runs. A cached config is shown offline unless it lacks its styles. On resume
 * the config is fetched again only after the session timestamp has been backdated. Requests are
 * counted through backend.received(TestHost.CONFIG).
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.milerex.apps.zix0e9.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The config without a backend, from the disk cache, and fetched again on resume when expired. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest extends WithBackend {

    @Test
    public void withoutBackendAndStoredConfigTheRetryLoadsTheConfigOnceTheBackendIsUp() throws Exception {
        backend.stop();
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Erneut laden")));

        // The field gets a freshly started backend, and the retry tap makes the app request the
        // config again from it.
        backend = TestHost.startBackend();
        TestHost.tap(activity, "Erneut laden");

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
    }

    @Test
    public void withTheBackendDownTheStoredConfigIsShown() throws Exception {
        // The cached text is the served config with its placeholders expanded, as the backend
        // would have sent it.
        TestHost.cache("config", backend.expand(backend.read("config.json")));
        backend.stop();

        MainActivity activity = TestHost.launch();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
    }

    @Test
    public void aStoredConfigWithoutStylesIsNotShown() throws Exception {
        JSONObject config = new JSONObject(backend.expand(backend.read("config.json")));
        config.remove("styles");
        TestHost.cache("config", config.toString());
        backend.stop();

        MainActivity activity = TestHost.launch();

        TestHost.settle();
        // A cached config without styles is not used, so the loading text stays and the menu entry
        // never appears.
        assertTrue(TestHost.texts(activity).contains("Daten werden geladen …"));
        assertFalse(TestHost.texts(activity).contains("Mehr"));
    }

    @Test
    public void onResumeAnExpiredConfigIsFetchedAgainAndApplied() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Termine")));
        // A pause and resume within the session must not refetch: the count stays at one.
        controller.pause().resume();
        TestHost.settle();
        assertEquals(1, backend.received(TestHost.CONFIG).size());

        Path changed = Files.createTempFile("config", ".json");
        // The changed copy renames the events entry, so a refetched and applied config is visible
        // on screen; pointing backend.configFile at the copy changes what the next request
        // returns.
        Files.write(changed, backend.read("config.json").replace("\"Termine\"", "\"Veranstaltungen\"").getBytes(StandardCharsets.UTF_8));
        backend.configFile = changed.toString();
        TitanApp.getInstance().getSessionState().setTimestamp(System.currentTimeMillis() - 16 * 60 * 1000);
        controller.pause().resume();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Veranstaltungen")));
        assertEquals(2, backend.received(TestHost.CONFIG).size());
    }
}
