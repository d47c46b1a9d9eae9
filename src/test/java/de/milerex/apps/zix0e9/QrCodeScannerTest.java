/*
 * Drives the QR scanner module with the camera scanner stubbed by ScanHost: stored scans from
 * QrCodeScanDao are listed by scan date and filtered to favourites, a new scan is stored and opens
 * a result screen whose action depends on the content, and rows can be starred or deleted. Result
 * actions are checked through the intents they start, some through a chooser and the contact
 * action directly.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.database.dao.QrCodeScan;
import de.milerex.apps.zix0e9.database.dao.QrCodeScanDao;
import de.milerex.apps.zix0e9.modules.qrcodescanner.fragment.QrCodeResultFragment;
import de.milerex.apps.zix0e9.modules.qrcodescanner.fragment.QrCodeScannerFragment;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The QR scanner: the stored scans, a new scan, its result screen and action, favourites, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class QrCodeScannerTest extends WithBackend {

    /**
     * Taken from the app instance before each test and used to seed scans and to check what the
     * module stored or deleted.
     */
    private QrCodeScanDao scans;

    @Before
    @Override
    public void startBackend() throws Exception {
        super.startBackend();
        scans = TitanApp.getInstance().getDaoSession().getQrCodeScanDao();
    }

    private void store(String value, long date, boolean favourite) {
        // A null id lets the DAO assign the key; the date is in milliseconds and sets the list
        // order.
        scans.insert(new QrCodeScan(null, value, date, favourite));
    }

    @Test
    public void theStoredScansAreListedAndANewScanIsStoredAndShownWithItsAction() throws Exception {
        store("Stadtführung 14 Uhr am Rathaus", 1_700_000_000_000L, false);
        store("www.stadt-beispiel.de/stadtfest", 1_700_000_600_000L, true);
        ActivityController<MainActivity> controller = TestHost.start();
        MainActivity activity = controller.get();

        TestHost.openFromMore(activity, "QR-Scanner");

        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof QrCodeScannerFragment));
        List<String> texts = TestHost.texts(activity);
        assertTrue(texts.contains("Halten Sie die Kamera auf einen QR-Code. Ihre Scans bleiben hier gespeichert."));
        // ascending by scan date, as all the module's queries sort
        assertTrue(texts.indexOf("Stadtführung 14 Uhr am Rathaus") < texts.indexOf("www.stadt-beispiel.de/stadtfest"));
        assertTrue(TestHost.tap(activity, "Favoriten"));
        assertFalse(TestHost.texts(activity).contains("Stadtführung 14 Uhr am Rathaus"));
        assertTrue(TestHost.texts(activity).contains("www.stadt-beispiel.de/stadtfest"));
        assertTrue(TestHost.tap(activity, "Alle Scans"));

        // the user denied the camera once: told why, and asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ScanHost.tap(activity.findViewById(R.id.qrcodescanner_new_scan_button));
        assertEquals("Die benötigte Berechtigung wurde nicht erteilt.", ShadowToast.getTextOfLatestToast());
        TestHost.grantAsked(activity, Manifest.permission.CAMERA);
        // the user leaves the scanner without a code: nothing is stored
        ScanHost.scan(controller, null);
        assertEquals("Scan abgebrochen", ShadowToast.getTextOfLatestToast());
        assertEquals(2, scans.count());

        ScanHost.tap(activity.findViewById(R.id.qrcodescanner_new_scan_button));
        // A mailto code opens the result screen with the address minus its scheme and a mail
        // action.
        ScanHost.scan(controller, "mailto:info@stadt-beispiel.de");

        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof QrCodeResultFragment));
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("info@stadt-beispiel.de", "E-Mail schreiben")));
        assertEquals("Scan Ergebnis", activity.getSupportActionBar().getTitle());
        // Ordered by scan date, the new scan is third, after the two seeded ones, and is not a
        // favourite.
        List<QrCodeScan> stored = scans.queryBuilder().orderAsc(QrCodeScanDao.Properties.ScanDate).list();
        assertEquals("mailto:info@stadt-beispiel.de", stored.get(2).getScanValue());
        assertFalse(stored.get(2).getIsFavorite());

        assertTrue(TestHost.tap(activity, "E-Mail schreiben"));
        // The mail action goes through a chooser with this title, and the address is the first
        // entry of the EXTRA_EMAIL array.
        Intent mail = TestHost.chosen(activity, "E-Mail senden mit …");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@stadt-beispiel.de", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Going back from the result screen returns to the list, which shows the new scan's full
        // value.
        activity.onBackPressed();
        TestHost.see(activity, "mailto:info@stadt-beispiel.de");
    }

    @Test
    public void eachKindOfContentIsShownWithItsOwnAction() throws Exception {
        // One stored scan of each kind, dated in this order: a web link, a phone number, a vCard
        // and plain text.
        store("https://www.stadt-beispiel.de/abfall", 1_700_000_000_000L, false);
        store("tel:+49301234567", 1_700_000_100_000L, false);
        store("BEGIN:VCARD\nVERSION:4.0\nN:Sommer;Anna\nTEL;VALUE=uri:tel:+49301234567\nEND:VCARD", 1_700_000_200_000L, false);
        store("Treffpunkt Marktplatz", 1_700_000_300_000L, false);
        MainActivity activity = TestHost.launch();
        TestHost.openFromMore(activity, "QR-Scanner");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof QrCodeScannerFragment));

        assertTrue(TestHost.tap(activity, "https://www.stadt-beispiel.de/abfall"));
        TestHost.see(activity, "Link öffnen");
        assertTrue(TestHost.tap(activity, "Link öffnen"));
        // A web link is opened with ACTION_VIEW through a chooser, the link itself as the intent
        // data.
        Intent web = TestHost.chosen(activity, "Link öffnen mit …");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.stadt-beispiel.de/abfall", web.getDataString());
        activity.onBackPressed();

        TestHost.see(activity, "tel:+49301234567");
        assertTrue(TestHost.tap(activity, "tel:+49301234567"));
        // A tel code shows the number without its scheme and offers a call.
        TestHost.see(activity, "+49301234567", "Anrufen");
        activity.onBackPressed();

        TestHost.see(activity, "Treffpunkt Marktplatz");
        // The list row shows the vCard's line breaks as spaces, so the row is found by that text.
        assertTrue(TestHost.tap(activity, "BEGIN:VCARD VERSION:4.0 N:Sommer;Anna TEL;VALUE=uri:tel:+49301234567 END:VCARD"));
        // The result screen leaves out the BEGIN and END lines and shows semicolons as spaces.
        TestHost.see(activity, "VERSION:4.0 N:Sommer Anna TEL VALUE=uri:tel:+49301234567", "Kontakt speichern");
        assertTrue(TestHost.tap(activity, "Kontakt speichern"));
        // Saving the contact starts an intent directly, without a chooser, with a vCard type and a
        // content URI from the app's own provider.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/vcard", card.getType());
        assertEquals("content", card.getData().getScheme());
        assertEquals("de.milerex.apps.zix0e9.provider", card.getData().getAuthority());
        // The read grant lets the receiving app open the URI, and reading it back shows the served
        // text keeps the vCard's original N line.
        assertTrue((card.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(IOUtils.toString(activity.getContentResolver().openInputStream(card.getData()), "UTF-8").contains("N:Sommer;Anna"));
        activity.onBackPressed();

        TestHost.see(activity, "Treffpunkt Marktplatz");
        assertTrue(TestHost.tap(activity, "Treffpunkt Marktplatz"));
        TestHost.see(activity, "Text teilen");
        assertTrue(TestHost.tap(activity, "Text teilen"));
        // Plain text is shared through a chooser as EXTRA_TEXT.
        Intent share = TestHost.chosen(activity, "Teilen mit …");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Treffpunkt Marktplatz", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aScanIsMadeAFavouriteAndDeleted() throws Exception {
        // Three scans with no favourite, so the favourites filter first shows the empty message.
        store("Treffpunkt Marktplatz", 1_700_000_000_000L, false);
        store("Bühne am Schlossplatz", 1_700_000_100_000L, false);
        store("Festzelt Nord", 1_700_000_200_000L, false);
        MainActivity activity = TestHost.launch();
        TestHost.openFromMore(activity, "QR-Scanner");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof QrCodeScannerFragment));

        // no favourites yet: the list says so
        assertTrue(TestHost.tap(activity, "Favoriten"));
        assertTrue(TestHost.texts(activity).contains("Keine Inhalte vorhanden"));
        assertTrue(TestHost.tap(activity, "Alle Scans"));

        ScanHost.tap(ScanHost.row(activity, "Bühne am Schlossplatz").findViewById(R.id.scan_is_favorite_container));
        // Tapping the star writes the favourite flag to the stored scan at once.
        assertTrue(scans.queryBuilder().where(QrCodeScanDao.Properties.ScanValue.eq("Bühne am Schlossplatz")).unique().getIsFavorite());
        assertTrue(TestHost.tap(activity, "Favoriten"));
        assertTrue(TestHost.texts(activity).contains("Bühne am Schlossplatz"));
        assertFalse(TestHost.texts(activity).contains("Festzelt Nord"));
        assertTrue(TestHost.tap(activity, "Alle Scans"));

        ScanHost.longPress(activity, "Festzelt Nord");
        // Deleting one entry removes only that scan, leaving two.
        assertTrue(TestHost.tap(activity, "Diesen Eintrag löschen"));
        assertEquals(2, scans.count());
        assertFalse(TestHost.texts(activity).contains("Festzelt Nord"));
        assertTrue(TestHost.texts(activity).contains("Treffpunkt Marktplatz"));

        ScanHost.longPress(activity, "Treffpunkt Marktplatz");
        // "Alle Einträge löschen" removes every stored scan, the starred one included, and with
        // the list empty the button row is hidden.
        assertTrue(TestHost.tap(activity, "Alle Einträge löschen"));
        assertEquals(0, scans.count());
        assertFalse(TestHost.texts(activity).contains("Bühne am Schlossplatz"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.qrcode_scan_buttonrow).getVisibility());
    }
}
