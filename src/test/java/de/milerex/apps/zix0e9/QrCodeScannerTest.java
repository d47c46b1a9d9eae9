package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.database.dao.QrCodeScan;
import de.milerex.apps.zix0e9.database.dao.QrCodeScanDao;
import de.milerex.apps.zix0e9.modules.qrcodescanner.fragment.QrCodeResultFragment;
import de.milerex.apps.zix0e9.modules.qrcodescanner.fragment.QrCodeScannerFragment;

import java.util.Arrays;
import java.util.List;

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

    private QrCodeScanDao scans;

    @Before
    @Override
    public void startBackend() throws Exception {
        super.startBackend();
        scans = TitanApp.getInstance().getDaoSession().getQrCodeScanDao();
    }

    private void store(String value, long date, boolean favourite) {
        scans.insert(new QrCodeScan(null, value, date, favourite));
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Intent chosen(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theStoredScansAreListedAndANewScanIsStoredAndShownWithItsAction() throws Exception {
        store("Stadtführung 14 Uhr am Rathaus", 1_700_000_000_000L, false);
        store("www.stadt-beispiel.de/stadtfest", 1_700_000_600_000L, true);
        ScanHost.grantCamera();
        ActivityController<MainActivity> controller = ScanHost.launch();
        MainActivity activity = controller.get();

        TestHost.openFromMore(activity, "QR-Scanner");

        assertTrue(TestHost.waitFor(() -> shown(activity) instanceof QrCodeScannerFragment));
        List<String> texts = TestHost.texts(activity);
        assertTrue(texts.contains("Halten Sie die Kamera auf einen QR-Code. Ihre Scans bleiben hier gespeichert."));
        // ascending by scan date, as all the module's queries sort
        assertTrue(texts.indexOf("Stadtführung 14 Uhr am Rathaus") < texts.indexOf("www.stadt-beispiel.de/stadtfest"));
        ScanHost.tap(activity, "Favoriten");
        assertFalse(TestHost.texts(activity).contains("Stadtführung 14 Uhr am Rathaus"));
        assertTrue(TestHost.texts(activity).contains("www.stadt-beispiel.de/stadtfest"));
        ScanHost.tap(activity, "Alle Scans");

        // the user leaves the scanner without a code: nothing is stored
        ScanHost.tap(activity.findViewById(R.id.qrcodescanner_new_scan_button));
        ScanHost.scan(controller, null);
        assertEquals("Scan abgebrochen", ShadowToast.getTextOfLatestToast());
        assertEquals(2, scans.count());

        ScanHost.tap(activity.findViewById(R.id.qrcodescanner_new_scan_button));
        ScanHost.scan(controller, "mailto:info@stadt-beispiel.de");

        assertTrue(TestHost.waitFor(() -> shown(activity) instanceof QrCodeResultFragment));
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("info@stadt-beispiel.de", "E-Mail schreiben")));
        assertEquals("Scan Ergebnis", activity.getSupportActionBar().getTitle());
        List<QrCodeScan> stored = scans.queryBuilder().orderAsc(QrCodeScanDao.Properties.ScanDate).list();
        assertEquals("mailto:info@stadt-beispiel.de", stored.get(2).getScanValue());
        assertFalse(stored.get(2).getIsFavorite());

        ScanHost.tap(activity, "E-Mail schreiben");
        Intent mail = chosen(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@stadt-beispiel.de", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.onBackPressed();
        ScanHost.see(activity, "mailto:info@stadt-beispiel.de");
    }

    @Test
    public void eachKindOfContentIsShownWithItsOwnAction() throws Exception {
        store("https://www.stadt-beispiel.de/abfall", 1_700_000_000_000L, false);
        store("tel:+49301234567", 1_700_000_100_000L, false);
        store("BEGIN:VCARD\nVERSION:3.0\nN:Sommer;Anna\nTEL:+49301234567\nEND:VCARD", 1_700_000_200_000L, false);
        store("Treffpunkt Marktplatz", 1_700_000_300_000L, false);
        MainActivity activity = ScanHost.launch().get();
        TestHost.openFromMore(activity, "QR-Scanner");
        assertTrue(TestHost.waitFor(() -> shown(activity) instanceof QrCodeScannerFragment));

        ScanHost.tap(activity, "https://www.stadt-beispiel.de/abfall");
        ScanHost.see(activity, "Link öffnen");
        ScanHost.tap(activity, "Link öffnen");
        Intent web = chosen(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.stadt-beispiel.de/abfall", web.getDataString());
        activity.onBackPressed();

        ScanHost.see(activity, "tel:+49301234567");
        ScanHost.tap(activity, "tel:+49301234567");
        ScanHost.see(activity, "+49301234567", "Anrufen");
        activity.onBackPressed();

        ScanHost.see(activity, "Treffpunkt Marktplatz");
        ScanHost.tap(activity, "BEGIN:VCARD VERSION:3.0 N:Sommer;Anna TEL:+49301234567 END:VCARD");
        ScanHost.see(activity, "VERSION:3.0 N:Sommer Anna TEL:+49301234567", "Kontakt speichern");
        ScanHost.tap(activity, "Kontakt speichern");
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/vcard", card.getType());
        activity.onBackPressed();

        ScanHost.see(activity, "Treffpunkt Marktplatz");
        ScanHost.tap(activity, "Treffpunkt Marktplatz");
        ScanHost.see(activity, "Text teilen");
        ScanHost.tap(activity, "Text teilen");
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Treffpunkt Marktplatz", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aScanIsMadeAFavouriteAndDeleted() throws Exception {
        store("Treffpunkt Marktplatz", 1_700_000_000_000L, false);
        store("Bühne am Schlossplatz", 1_700_000_100_000L, false);
        store("Festzelt Nord", 1_700_000_200_000L, false);
        MainActivity activity = ScanHost.launch().get();
        TestHost.openFromMore(activity, "QR-Scanner");
        assertTrue(TestHost.waitFor(() -> shown(activity) instanceof QrCodeScannerFragment));

        // no favourites yet: the list says so
        ScanHost.tap(activity, "Favoriten");
        assertTrue(TestHost.texts(activity).contains("Keine Inhalte vorhanden"));
        ScanHost.tap(activity, "Alle Scans");

        ScanHost.tap(ScanHost.row(activity, "Bühne am Schlossplatz").findViewById(R.id.scan_is_favorite_container));
        assertTrue(scans.queryBuilder().where(QrCodeScanDao.Properties.ScanValue.eq("Bühne am Schlossplatz")).unique().getIsFavorite());
        ScanHost.tap(activity, "Favoriten");
        assertTrue(TestHost.texts(activity).contains("Bühne am Schlossplatz"));
        assertFalse(TestHost.texts(activity).contains("Festzelt Nord"));
        ScanHost.tap(activity, "Alle Scans");

        ScanHost.longPress(activity, "Festzelt Nord");
        ScanHost.tap(activity, "Diesen Eintrag löschen");
        assertEquals(2, scans.count());
        assertFalse(TestHost.texts(activity).contains("Festzelt Nord"));
        assertTrue(TestHost.texts(activity).contains("Treffpunkt Marktplatz"));

        ScanHost.longPress(activity, "Treffpunkt Marktplatz");
        ScanHost.tap(activity, "Alle Einträge löschen");
        assertEquals(0, scans.count());
        assertFalse(TestHost.texts(activity).contains("Bühne am Schlossplatz"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.qrcode_scan_buttonrow).getVisibility());
    }
}
