/*
 * Drives the remote UI module through the "Aktuelles" entry of the more menu and checks what the
 * app renders from its JSON, which push tags its actions leave in the store, and how list rows
 * open their details. The first test uses the backend's download. The second seeds the cache under
 * "module-remote-ui" and expects its label to stay without the downloaded welcome text. The third
 * seeds a row whose ajax detail lives on the backend, stops the backend, taps the row, then starts
 * a new backend, reassigns the inherited `backend` field and expects the detail to load.
 */
package de.milerex.apps.zix0e9.modules.remoteui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galdebex.android.lunamas.LunaMasAppContext;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The remote UI module: the elements of its JSON, their details and its push tag actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RemoteUiTest extends WithBackend {

    @Test
    public void theDownloadedElementsShowTheirActionsSetThePushTagsAndTheirDetailsOpen() throws Exception {
        MainActivity activity = ContentHost.launch();
        LunaMasAppContext store = TitanApp.getInstance().getLunamas().getAppContext();
        // The tags are set before the module opens, so the later check shows what the downloaded
        // actions did: "archiv" was removed, "aktuelles" added and "abfall" kept.
        store.setPropertyList("push_tags", Arrays.asList("archiv", "abfall"));
        TestHost.openFromMore(activity, "Aktuelles");

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList("Willkommen in Zix",
                "Öffnungszeiten", "Veranstaltungen", "Sommerkonzert", "Am Samstag im Stadtpark", "Flohmarkt"))));
        // an element of a type the app does not know is left out
        assertFalse(TestHost.texts(activity).contains("Stadtplan"));
        // The order the store keeps is not part of the rule, so both sides are compared sorted.
        assertEquals(Arrays.asList("abfall", "aktuelles"), sorted(store.getPropertyList("push_tags")));

        assertTrue(TestHost.tap(activity, "Öffnungszeiten"));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Rathaus: Montag bis Freitag 8 bis 12 Uhr")));
        // Back returns to the list, and waiting for "Flohmarkt" ensures the list is shown again
        // before the next tap.
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Flohmarkt")));
        // a row without detail stays
        assertTrue(TestHost.tap(activity, "Flohmarkt"));
        // Settling lets any navigation the tap might start finish, so finding "Flohmarkt"
        // afterwards means no detail screen replaced the list.
        TestHost.settle();
        assertTrue(TestHost.texts(activity).contains("Flohmarkt"));
        // a detail of type ajax loads its URL
        assertTrue(TestHost.tap(activity, "Sommerkonzert"));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Sommerkonzert im Stadtpark, Samstag 19 Uhr")));
    }

    @Test
    public void aCachedModuleShowsWithoutDownload() throws Exception {
        // actions without config or tags, or of a type the app does not know, are skipped
        TestHost.cache("module-remote-ui", "{\"items\":[{\"type\":\"label\",\"text\":\"Stand von gestern\"}],"
                + "\"actions\":[{\"type\":\"push_tags_register\"},{\"type\":\"push_tags_unregister\",\"config\":{}},{\"type\":\"share\"}]}");
        MainActivity activity = ContentHost.launch();
        TestHost.openFromMore(activity, "Aktuelles");

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stand von gestern")));
        // Settling and checking again shows the cached label is not replaced later by downloaded
        // content such as the welcome text.
        TestHost.settle();
        assertTrue(TestHost.texts(activity).contains("Stand von gestern"));
        assertFalse(TestHost.texts(activity).contains("Willkommen in Zix"));
    }

    @Test
    public void anAjaxDetailThatFailedOfflineLoadsOnceOnlineWithItsUmlauts() throws Exception {
        // served as UTF-8 bytes, as a server sends JSON
        byte[] detail = "{\"items\":[{\"type\":\"label\",\"text\":\"Grüße vom Konzert\"}]}".getBytes(StandardCharsets.UTF_8);
        // The detail URL points at an upload on the backend, so fetching the detail depends on the
        // same backend that is stopped below.
        TestHost.cache("module-remote-ui", "{\"items\":[{\"type\":\"list\",\"items\":[{\"title\":\"Konzert\",\"description\":\"Samstag\","
                + "\"detail\":{\"type\":\"ajax\",\"url\":\"" + backend.fileUrl(backend.storeUpload("konzert", detail)) + "\"}}]}]}");
        MainActivity activity = ContentHost.launch();
        TestHost.openFromMore(activity, "Aktuelles");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Konzert")));
        backend.stop();
        // With the backend stopped, the tap makes the ajax detail fail, and back returns to the
        // list.
        assertTrue(TestHost.tap(activity, "Konzert"));
        TestHost.settle();
        activity.onBackPressed();

        // The cached JSON still holds the URL built before the stop, so the upload is stored again
        // on the new backend for that URL to be served.
        backend = TestHost.startBackend();
        backend.storeUpload("konzert", detail);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Konzert")));
        assertTrue(TestHost.tap(activity, "Konzert"));
        // The umlaut in the expected text shows the UTF-8 bytes were decoded as UTF-8.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Grüße vom Konzert")));
    }

    /**
     * Returns a sorted copy, so the list handed over by the store is not reordered.
     */
    private static java.util.List<String> sorted(java.util.List<String> list) {
        java.util.List<String> copy = new java.util.ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
