/*
 * Tests of the legal notice: it is shown first from the cache and then as downloaded. Contact
 * buttons show only for contact data that is present, and their taps open choosers with dial, send
 * and view intents. A reseller block shows only when the notice has a reseller, while the device
 * info block shows either way. When the backend is unreachable and nothing is cached, the loading
 * dialog still closes.
 */
package de.milerex.apps.zix0e9.modules.legal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The legal notice: its text from the cache, then downloaded; contact buttons, reseller, device info. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LegalTest extends WithBackend {

    @Test
    public void theCachedNoticeShowsFirstThenTheDownloadedOneWhoseButtonsCallMailAndOpenTheWebsite() throws Exception {
        // The cached notice has its own phone, mail and text, so each value shown can be traced to
        // the cache or to the download; "Stand 2023" exists only in the cache.
        TestHost.cache("module-legal", "{\"line1\":\"Gemeinde Zix\",\"phone\":\"+49 1234 50000\",\"mail\":\"gemeinde@zix.example\","
                + "\"web\":\"" + backend.fileUrl("legal-web") + "\",\"text\":\"Stand 2023\",\"reseller\":{\"name\":\"AppTitan\",\"slogan\":\"Apps für Gemeinden\"}}");
        CountDownLatch download = ContentHost.holdAfterConfig(backend);
        MainActivity activity = ContentHost.launch();
        ContentHost.installDialer(activity);
        TestHost.openFromMore(activity, "Impressum");

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stand 2023")));
        download.countDown();
        // The downloaded address block is a single text with one line per field, each ending in a
        // newline, the web link included.
        String lines = "Stadtverwaltung Zix\nMarktplatz 1\n12345 Zix\nVertreten durch die Bürgermeisterin Anna Berg\n"
                + "+49 1234 56780\nrathaus@zix.example\n" + backend.fileUrl("legal-web") + "\n";
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(lines)));
        assertTrue(TestHost.texts(activity).contains("Alle Inhalte dieser App sind urheberrechtlich geschützt."));
        assertTrue(TestHost.texts(activity).contains("Erstellt mit AppTitan"));
        assertTrue(TestHost.texts(activity).contains("Apps für Städte und Gemeinden"));
        // App version and device id appear together in one text.
        assertTrue(TestHost.texts(activity).stream().anyMatch(t -> t.contains("App-Version: 1.0\n")
                && t.contains("ID: 5C3F1A2B-9D8E-7F60-0000-000000000000")));

        assertTrue(TestHost.tap(activity, "Anrufen"));
        // The dial intent arrives through a chooser and carries the downloaded number, not the
        // cached one.
        Intent call = TestHost.chosen(activity, "Anrufen mit …");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+49 1234 56780", call.getDataString());
        assertTrue(TestHost.tap(activity, "E-Mail"));
        Intent mail = TestHost.chosen(activity, "E-Mail senden mit …");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail is addressed through EXTRA_EMAIL to the downloaded address.
        assertArrayEquals(new String[] {"rathaus@zix.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(TestHost.tap(activity, "Webseite"));
        assertEquals(backend.fileUrl("legal-web"), TestHost.chosen(activity, "Link öffnen mit …").getDataString());
    }

    @Test
    public void aNoticeWithoutContactDataOrResellerShowsNeitherButtonsNorResellerBlockUntilTheDownloadHasThem() throws Exception {
        // first only the cached notice: the download is held
        TestHost.cache("module-legal", "{\"line1\":\"Gemeinde Zix\",\"line3\":\"12345 Zix\"}");
        CountDownLatch download = ContentHost.holdAfterConfig(backend);
        MainActivity activity = ContentHost.launch();
        TestHost.openFromMore(activity, "Impressum");

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Gemeinde Zix\n12345 Zix\n")));
        assertFalse(TestHost.texts(activity).contains("Anrufen"));
        assertFalse(TestHost.texts(activity).contains("E-Mail"));
        assertFalse(TestHost.texts(activity).contains("Webseite"));
        // There is no reseller block while the device info block still shows.
        assertFalse(TestHost.texts(activity).stream().anyMatch(t -> t.startsWith("Erstellt mit")));
        assertTrue(TestHost.texts(activity).stream().anyMatch(t -> t.startsWith("Gerät: ")));
        download.countDown();
        // the downloaded notice shows what the cached one lacked
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList("Anrufen", "E-Mail", "Webseite",
                "Alle Inhalte dieser App sind urheberrechtlich geschützt.", "Erstellt mit AppTitan"))));
    }

    @Test
    public void offlineWithoutAStoredNoticeTheLoadingDialogGoes() throws Exception {
        MainActivity activity = ContentHost.launch();
        // Stopped after launch, so the app has its config but the notice request fails.
        backend.stop();
        TestHost.openFromMore(activity, "Impressum");

        // With nothing cached, the loading dialog must close rather than stay open.
        assertTrue(TestHost.waitFor(() -> TestHost.dialog() == null));
    }
}
