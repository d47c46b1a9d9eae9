/*
 * Exercises the contact list, the search and the contact detail through the main activity on a
 * fixed 360x640 dp screen. Tests seed the disk cache with part of a module's JSON file and hold
 * the backend's answer with a latch, so that the cached rows show first. They then release the
 * latch and compare the ordered on-screen texts with the downloaded rows. TestHost.texts yields
 * the visible texts in order, so a subList taken from a known heading or name isolates the part
 * under test. The detail's actions are checked through the chooser or the started intents that the
 * taps produce.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The contact modules (types contact and contact_ext): the list by category with section rows or
 * category rows, the search, and a contact's detail with its actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsTest extends WithBackend {

    /**
     * The texts of the detail's three action icons, matched as plain strings both when tapping and
     * in the expected order of texts.
     */
    private static final String CALL = "\uf095";
    private static final String MAIL = "\uf0e0";
    private static final String WEB = "\uf0ac";

    /**
     * Opens the more menu and taps the given entry, but does not wait for the module's rows, so
     * each caller waits for its own content.
     */
    private static MainActivity open(String entry) throws Exception {
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        TestHost.tap(activity, "Mehr");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(entry)));
        TestHost.tap(activity, entry);
        return activity;
    }

    /**
     * setText notifies any text watchers on the field, which is how the list's filter is driven
     * here without key input; callers then wait for the list to change.
     */
    private static void search(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.contact_module_search_edittext)).setText(text);
    }

    @Test
    public void theListShowsTheCachedThenTheDownloadedContactsUnderTheirCategoriesAndTheSearchNarrowsThem() throws Exception {
        // Only the first entry of the contact file is cached, so before the download only that one
        // contact can show.
        TestHost.cache("module-contact", new JSONArray().put(new JSONArray(backend.expand(backend.read("files/contact.json"))).get(0)).toString());

        // TestHost.start hands back the controller, so the test can later pause and resume the
        // activity.
        ActivityController<MainActivity> controller = TestHost.start();
        MainActivity activity = controller.get();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        TestHost.tap(activity, "Mehr");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Kontakte")));
        // While the latch holds the backend's answer, the cached contact must show and the other
        // contact of its category must still be missing.
        backend.hold = new CountDownLatch(1);
        TestHost.tap(activity, "Kontakte");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Dr. Anna Becker")));
        assertFalse(TestHost.texts(activity).contains("Jonas Klein"));
        backend.hold.countDown();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Maria Schulz")));
        List<String> texts = TestHost.texts(activity);
        // From the first category heading on, each heading precedes its contacts in download
        // order: two contacts under the first heading and one under the second.
        assertEquals(Arrays.asList("Verwaltung", "Dr. Anna Becker", "Jonas Klein", "Feuerwehr", "Maria Schulz"),
                texts.subList(texts.indexOf("Verwaltung"), texts.size()));

        // The lower-case query still finds its contact, so matching ignores case; only that
        // contact and its heading remain.
        search(activity, "schulz");
        assertTrue(TestHost.waitFor(() -> !TestHost.texts(activity).contains("Jonas Klein")));
        assertTrue(TestHost.texts(activity).contains("Maria Schulz"));
        assertFalse(TestHost.texts(activity).contains("Dr. Anna Becker"));
        // back in the app the list is built anew, narrowed by the search still shown
        RecyclerView list = activity.findViewById(R.id.contact_module_list_view);
        // The adapter is kept from before the resume to prove that resume installs a new one. Its
        // two items are the heading and the single match, because the search text still in the
        // field is applied again.
        RecyclerView.Adapter<?> searched = list.getAdapter();
        controller.pause().resume();
        assertTrue(TestHost.waitFor(() -> list.getAdapter() != searched && list.getAdapter().getItemCount() == 2));
        TestHost.see(activity, "Feuerwehr", "Maria Schulz");

        // Tapping this glyph empties the search field and brings the full list back, as the two
        // assertions below check.
        TestHost.tap(activity, "\uf00d");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Jonas Klein")));
        assertEquals("", ((EditText) activity.findViewById(R.id.contact_module_search_edittext)).getText().toString());
    }

    @Test
    public void aContactsDetailShowsItsFieldsAndCallsMailsOpensTheWebPageAndAddsItToTheContacts() throws Exception {
        MainActivity activity = open("Kontakte");
        // Registering an activity for ACTION_DIAL with the shadow package manager lets dial
        // intents resolve during the test.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Dr. Anna Becker")));

        TestHost.tap(activity, "Dr. Anna Becker");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("+49 1234 5670")));
        List<String> texts = TestHost.texts(activity);
        // Expected order: name, company with its line break, the three action icons, then label
        // and value pairs, the address, the note text and the add button. lastIndexOf skips the
        // name's row in the list beneath the detail.
        assertEquals(Arrays.asList("Dr. Anna Becker", "Stadtverwaltung Musterstadt\r\nBürgerbüro", CALL, MAIL, WEB,
                        "Telefon:", "+49 1234 5670", "Mobil:", "+49 170 1234567", "Fax:", "+49 1234 5679",
                        "E-Mail:", "a.becker@musterstadt.example", "Web:", backend.fileUrl("buergerbuero"),
                        "Rathausplatz 1\r\n12345 Musterstadt\r\nDeutschland", "Sprechzeiten: Montag bis Freitag 8 bis 12 Uhr",
                        "Zu Kontakten hinzufügen"),
                texts.subList(texts.lastIndexOf("Dr. Anna Becker"), texts.size()));

        // Both the phone number and the call icon lead to dialing. The icon first lists each
        // number with its label, and tapping the mobile line produces an ACTION_DIAL chooser for
        // that number.
        TestHost.tap(activity, "+49 1234 5670");
        assertEquals("tel:+49 1234 5670", TestHost.chosen(activity, "Anrufen mit …").getDataString());
        TestHost.tap(activity, CALL);
        assertTrue(TestHost.texts(activity).contains("Telefon: +49 1234 5670"));
        TestHost.tap(activity, "Mobil: +49 170 1234567");
        Intent dial = TestHost.chosen(activity, "Anrufen mit …");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 170 1234567", dial.getDataString());

        // The mail icon sends ACTION_SEND with the address as a one-element array extra, and the
        // web icon opens the web URL through a chooser.
        TestHost.tap(activity, MAIL);
        Intent mail = TestHost.chosen(activity, "E-Mail senden mit …");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"a.becker@musterstadt.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        TestHost.tap(activity, WEB);
        assertEquals(backend.fileUrl("buergerbuero"), TestHost.chosen(activity, "Link öffnen mit …").getDataString());

        // Adding to contacts starts the insert intent directly, so the next started activity is
        // read rather than a chooser. The web address is passed in the notes extra.
        TestHost.tap(activity, "Zu Kontakten hinzufügen");
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Dr. Anna Becker", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Stadtverwaltung Musterstadt\r\nBürgerbüro", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Rathausplatz 1\r\n12345 Musterstadt\r\nDeutschland", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        assertEquals("+49 1234 5670", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("+49 170 1234567", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("a.becker@musterstadt.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals(backend.fileUrl("buergerbuero"), insert.getStringExtra(ContactsContract.Intents.Insert.NOTES));
    }

    @Test
    public void byCategoryTheContactsOfATappedCategoryAreListedAndAContactShowsOnlyTheFieldsItHas() throws Exception {
        JSONArray stored = new JSONArray(backend.expand(backend.read("files/contact-ext.json")));
        // Only the first two entries are cached, and before the download exactly one category row
        // shows, so both entries fall under that category.
        TestHost.cache("module-contact-ext", new JSONArray().put(stored.get(0)).put(stored.get(1)).toString());
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        TestHost.tap(activity, "Mehr");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Ansprechpartner")));
        backend.hold = new CountDownLatch(1);
        TestHost.tap(activity, "Ansprechpartner");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Vereine")));
        List<String> cached = TestHost.texts(activity);
        assertEquals(Arrays.asList("Vereine"), cached.subList(cached.indexOf("Vereine"), cached.size()));
        backend.hold.countDown();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Kirchen")));
        List<String> texts = TestHost.texts(activity);
        assertEquals(Arrays.asList("Vereine", "Kirchen"), texts.subList(texts.indexOf("Vereine"), texts.size()));

        // In this module tapping a category opens the list of its contacts, in file order.
        TestHost.tap(activity, "Vereine");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Lena Vogel")));
        texts = TestHost.texts(activity);
        assertEquals(Arrays.asList("Thomas Richter", "Lena Vogel"), texts.subList(texts.indexOf("Thomas Richter"), texts.size()));

        TestHost.tap(activity, "Lena Vogel");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("vorstand@musikverein.example")));
        texts = TestHost.texts(activity);
        // A contact with only an email shows just the mail icon and that pair: fields without
        // values are left out.
        assertEquals(Arrays.asList("Lena Vogel", "Musikverein Musterstadt", MAIL, "E-Mail:", "vorstand@musikverein.example",
                "Zu Kontakten hinzufügen"), texts.subList(texts.lastIndexOf("Lena Vogel"), texts.size()));

        // Two back presses return from the detail, through the category's contact list, to the
        // category rows.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Kirchen")));
        TestHost.tap(activity, "Kirchen");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Pfarrer Hans Meier")));
        TestHost.tap(activity, "Pfarrer Hans Meier");
        // The address keeps its trailing line break. With no phone, mail or web value the whole
        // icon bar is GONE.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Kirchgasse 2\r\nMusterstadt\r\n")));
        assertEquals(View.GONE, activity.findViewById(R.id.iconbar).getVisibility());
    }

    @Test
    public void aSearchWithoutMatchShowsTheEmptyRowAndCorrectingItShowsTheMatch() throws Exception {
        // a header image that is no object: the list shows without a header row
        ContentHost.configWith(backend, "module-contact", "meta", new JSONObject().put("template", "list").put("header_image", JSONObject.NULL));
        // configWith changes the contact module's meta in the served config before launch, so this
        // list opens with the list template.
        MainActivity activity = open("Kontakte");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Jonas Klein")));

        // A query with one extra letter matches nothing and brings the empty row; correcting it
        // restores the match and removes that row.
        search(activity, "Kleinn");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Keine Inhalte vorhanden")));
        assertFalse(TestHost.texts(activity).contains("Jonas Klein"));

        search(activity, "Klein");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Jonas Klein")));
        assertFalse(TestHost.texts(activity).contains("Keine Inhalte vorhanden"));
    }
}
