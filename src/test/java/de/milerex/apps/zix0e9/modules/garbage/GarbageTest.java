/*
 * Robolectric tests drive the garbage module through the running app against the backend that
 * WithBackend starts, then check both the texts on screen and the requests the backend recorded.
 * Several tests fill the cache first and then call hold(). They check the cached state while the
 * latch is open, and the downloaded state only after release(). Expected dates come from next()
 * and are formatted by header(), so the assertions follow the schedule's recurrence from today
 * instead of fixed dates. remind() stores reminders at the backend under the app's own device id,
 * so the app later finds them as its own.
 */
package de.milerex.apps.zix0e9.modules.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.GarbageClearanceViewHolder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

/**
 * The garbage module (tab "Abfall" under "Mehr"): the overview with the next collections, the districts and streets
 * with their search, a district's schedule with its reminder switches, and the reminder list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class GarbageTest extends WithBackend {

    /**
     * Route prefix: remind() appends a route name to it to build its URL, and the tests append one
     * to look up recorded requests with backend.received(API + route).
     */
    private static final String API = "/api/v1.0/mobile/appadmin/garbage/";
    /**
     * Module id that requests send as "id"; it also ends every cache key the tests fill, such as
     * "garbage_districts_" + MODULE.
     */
    private static final String MODULE = "module-garbage";
    /**
     * Text the lists show when a search matches nothing.
     */
    private static final String EMPTY = "Keine Einträge vorhanden";

    /**
     * Opens any latch still held before the backend stops, so a test that fails between hold() and
     * release() leaves no request waiting.
     */
    @After
    @Override
    public void stopBackend() {
        release();
        super.stopBackend();
    }

    /**
     * A new latch with count one each time, because a latch that has been counted down cannot be
     * reset.
     */
    private void hold() {
        backend.hold = new CountDownLatch(1);
    }

    /**
     * Counts down and then clears the field, so a second call, for example from stopBackend after
     * the test has already released, does nothing.
     */
    private void release() {
        if (backend.hold != null) {
            backend.hold.countDown();
            backend.hold = null;
        }
    }

    /** Starts the app and opens the garbage module from "Mehr" (its last entry). */
    private static MainActivity openGarbage() throws Exception {
        MainActivity activity = TestHost.launch();
        TestHost.openFromMore(activity, "Abfall");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bezirke")));
        return activity;
    }

    /** Adds reminders at the backend as this device does (the device id of its earlier calls). */
    private void remind(int district, Integer... wasteTypes) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + API + "AddReminderMultiple.json").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-LunaMAS-App-Token", backend.app().getString("token"));
        // Takes the device id from the first request the backend received, which is the app's own.
        // The app must therefore have made a call before this one, which is why the tests launch
        // it before calling remind().
        c.setRequestProperty("X-LunaMAS-Device-GUID", backend.received.get(0).deviceId());
        try (OutputStream out = c.getOutputStream()) {
            // remind(11, 1, 3) sends {"id":"module-garbage","district_id":11,"variant_ids":[1,3]}.
            out.write(("{\"id\":\"" + MODULE + "\",\"district_id\":" + district + ",\"variant_ids\":"
                    + new JSONArray(Arrays.asList(wasteTypes)) + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 makes a failed setup show up here rather than as a missing row later; the
        // response stream is then read and closed to finish the exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Types into the search box of the action bar. */
    private static void search(MainActivity activity, String text) {
        // The menu item is clicked only if its view exists. Clicking it expands the search action,
        // so a SearchView is in the tree before the decor view is searched.
        View item = activity.findViewById(R.id.action_menu_search);
        if (item != null) {
            item.performClick();
        }
        // setQuery with submit false fires the query-text listener as typing would, without
        // submitting.
        findSearchView(activity.getWindow().getDecorView()).setQuery(text, false);
    }

    /**
     * Depth-first search in child order that returns the first SearchView found, or null if the
     * tree has none.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next collection on or after today of a schedule entry of garbage.json. */
    private static LocalDate next(String first, int everyDays) {
        LocalDate start = LocalDate.parse(first);
        LocalDate today = LocalDate.now();
        // Rounds the whole days since the start up to a multiple of everyDays. With start
        // 2024-01-01, every 14 days and today 2024-01-20: (19 + 13) / 14 = 2 periods, giving
        // 2024-01-29. If today is exactly 14 days after the start, (14 + 13) / 14 = 1, so today
        // itself counts. A start today or later gives 0 periods and so the start itself.
        long periods = start.isBefore(today) ? (ChronoUnit.DAYS.between(start, today) + everyDays - 1) / everyDays : 0;
        return start.plusDays(periods * everyDays);
    }

    /** A date's section title as the app shows it: "Montag: 05.01.2026". */
    private static String header(LocalDate date) {
        // German full weekday name, a colon, then the date as dd.MM.yyyy.
        return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN) + ": "
                + date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /**
     * Gives one "district:variants" string per recorded request on the route, such as "11:[1,3]",
     * so a whole sequence of calls compares with a single equals.
     */
    private List<String> waste(String route) {
        List<String> calls = new ArrayList<>();
        for (Backend.Request r : backend.received(API + route)) {
            // A missing district_id gives 0 and a missing variant array prints as "null".
            calls.add(r.params.optInt("district_id") + ":" + r.params.optJSONArray("variant_ids"));
        }
        return calls;
    }

    @Test
    public void theOverviewShowsTheNextCollectionsOfTheWasteTypesRemindedOfByDate() throws Exception {
        // Launched first so the app makes the request whose device id remind() reuses.
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        remind(11, 1, 3);
        remind(12, 4);
        // The first activity is closed so the overview opens fresh and its request sees the
        // reminders just stored.
        activity.finish();

        MainActivity again = openGarbage();

        // One row per reminded waste type: the next date, the waste type and the district line.
        // Types 1 and 3 belong to district 11 and type 4 to district 12.
        List<Object[]> rows = new ArrayList<>(Arrays.asList(
                new Object[] {next("2024-01-01", 14), "Restmüll", "Bezirk: Altstadt"},
                new Object[] {next("2024-01-03", 28), "Papier", "Bezirk: Altstadt"},
                new Object[] {next("2024-01-05", 21), "Gelber Sack", "Bezirk: Nordstadt"}));
        // Sorted by date because the overview lists by date; List.sort is stable, so rows with
        // equal dates keep this order.
        rows.sort((a, b) -> ((LocalDate) a[0]).compareTo((LocalDate) b[0]));
        List<String> expected = new ArrayList<>();
        for (Object[] row : rows) {
            expected.addAll(Arrays.asList(header((LocalDate) row[0]), (String) row[1], (String) row[2]));
        }
        assertTrue(TestHost.waitFor(() -> TestHost.texts(again).containsAll(expected)));
        List<String> texts = TestHost.texts(again);
        assertTrue(texts.containsAll(Arrays.asList("Straßen", "Bezirke", "Meine Erinnerungen")));
        // Everything after the "Nächste Abholtermine" heading must equal the expected sequence
        // exactly, which checks order and the absence of extra rows, not just presence.
        assertEquals(expected, texts.subList(texts.indexOf("Nächste Abholtermine") + 1, texts.size()));
        Backend.Request call = backend.received(API + "NextCollectionDates.json").get(0);
        assertEquals(MODULE, call.params.getString("id"));
        // The overview asked under the same device id that the reminders were stored with.
        assertEquals(backend.received.get(0).deviceId(), call.deviceId());
    }

    @Test
    public void anOverviewOfAModuleUnknownToTheBackendShowsTheButtonsAndSaysTheDatesFailed() throws Exception {
        // A copy of the config with the module id replaced, so the app's garbage module carries an
        // id the backend does not know.
        Path config = Files.createTempFile("config", ".json");
        Files.write(config, backend.read("config.json").replace("\"" + MODULE + "\"", "\"module-abfall-alt\"").getBytes(StandardCharsets.UTF_8));
        backend.configFile = config.toString();

        MainActivity activity = openGarbage();

        // String.valueOf covers the null that is returned before any toast has appeared.
        assertTrue(TestHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Die Abholtermine konnten nicht geladen werden.")));
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Straßen", "Bezirke", "Meine Erinnerungen")));
    }

    @Test
    public void theDistrictsShowFromTheCacheThenTheDownloadAndTheSearchFindsOneThatShowsItsSchedule() throws Exception {
        // Only Altstadt is cached, so a list holding just that district proves the cache is shown
        // first.
        TestHost.cache("garbage_districts_" + MODULE, "[{\"id\":11,\"title\":\"Altstadt\"}]");
        MainActivity activity = openGarbage();
        // Held after the overview has loaded, so only the district download waits.
        hold();
        TestHost.tap(activity, "Bezirke");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bezirk Altstadt")));
        assertFalse(TestHost.texts(activity).contains("Bezirk Nordstadt"));
        release();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList("Bezirk Altstadt", "Bezirk Nordstadt", "Bezirk Südviertel"))));

        search(activity, "xyz");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(EMPTY)));
        assertFalse(TestHost.texts(activity).contains("Bezirk Altstadt"));

        // Lower-case "nord" finds "Nordstadt", so the search ignores case.
        search(activity, "nord");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bezirk Nordstadt")));
        assertFalse(TestHost.texts(activity).contains("Bezirk Altstadt"));
        assertFalse(TestHost.texts(activity).contains(EMPTY));
        TestHost.tap(activity, "Bezirk Nordstadt");

        // Nordstadt's first section is the earlier of the next dates of its two schedule entries;
        // if they are equal, either branch gives the same date.
        LocalDate first = next("2024-01-02", 14).isBefore(next("2024-01-05", 21)) ? next("2024-01-02", 14) : next("2024-01-05", 21);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(header(first))));
        assertTrue(TestHost.texts(activity).contains("Bezirk Nordstadt"));
        assertEquals(12, backend.received(API + "DistrictDetail.json").get(0).params.getInt("district_id"));
    }

    @Test
    public void switchingWasteTypesOnAndOffSendsAddAndRemoveAndTheReminderListShowsWhatTheBackendHolds() throws Exception {
        // Cached detail for district 11 with a fixed date, so its section header shows while the
        // download is held and can be told apart from the downloaded dates.
        TestHost.cache("garbage_district_detail_" + MODULE + "_11", "{\"district\":{\"id\":11,\"title\":\"Altstadt\"},"
                + "\"collectionDates\":[{\"date\":{\"date\":\"2026-01-05 00:00:00\"},\"variant\":[{\"variant\":{\"id\":1,\"title\":\"Restmüll\"}}]}]}");
        MainActivity activity = openGarbage();
        TestHost.tap(activity, "Bezirke");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bezirk Altstadt")));
        // Held only now, so the district list has already loaded and just the detail download
        // waits.
        hold();
        TestHost.tap(activity, "Bezirk Altstadt");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(header(LocalDate.of(2026, 1, 5)))));
        release();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(header(next("2024-01-01", 14)))));

        // closed without a choice: nothing to send
        TestHost.tap(activity, "Erinnerungen einstellen");
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Restmüll", "Biotonne", "Papier", "Gelber Sack", "Sperrmüll")));
        // Closing with back and no choice; settle() lets pending work run before checking that
        // neither route was called.
        TestHost.dialog().onBackPressed();
        TestHost.settle();
        assertTrue(waste("AddReminderMultiple.json").isEmpty() && waste("RemoveReminderMultiple.json").isEmpty());

        TestHost.tap(activity, "Erinnerungen einstellen");
        TestHost.tap(activity, "Restmüll");
        TestHost.tap(activity, "Papier");
        TestHost.dialog().onBackPressed();
        // Choosing Restmüll and Papier and then closing sends one add request for district 11 with
        // both ids.
        assertTrue(TestHost.waitFor(() -> waste("AddReminderMultiple.json").equals(Arrays.asList("11:[1,3]"))));

        TestHost.tap(activity, "Erinnerungen einstellen");
        // The reopened dialog preselects indices 0 and 2, Restmüll and Papier in the listed order,
        // so it reflects what was sent.
        assertEquals(Arrays.asList(0, 2), Arrays.asList(((MaterialDialog) TestHost.dialog()).getSelectedIndices()));
        TestHost.tap(activity, "Papier");
        TestHost.dialog().onBackPressed();
        assertTrue(TestHost.waitFor(() -> waste("RemoveReminderMultiple.json").equals(Arrays.asList("11:[3]"))));
        // Deselecting Papier also leads to a second add request; only the count is checked.
        assertTrue(TestHost.waitFor(() -> waste("AddReminderMultiple.json").size() == 2));

        // The first back leaves the schedule for the district list, the second returns to the
        // overview.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Meine Erinnerungen")));
        TestHost.tap(activity, "Meine Erinnerungen");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList("Bezirk: Altstadt", "Restmüll"))));
        // The reminder list lacks Papier, so it shows what the backend holds after the removal.
        assertFalse(TestHost.texts(activity).contains("Papier"));
    }

    @Test
    public void theStreetsShowFromTheCacheThenTheDownloadAndTheSearchByStreetOrDistrictLeadsToTheDistrict() throws Exception {
        // The cache holds only Marktplatz, so Nordring appears only after the download.
        TestHost.cache("garbage_streets_" + MODULE, "[{\"title\":\"Marktplatz\",\"district\":{\"id\":11,\"title\":\"Altstadt\"}}]");
        MainActivity activity = openGarbage();
        hold();
        TestHost.tap(activity, "Straßen");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Marktplatz")));
        assertFalse(TestHost.texts(activity).contains("Nordring"));
        release();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList("Bahnhofstraße", "Kirchgasse", "Marktplatz", "Mühlenweg", "Nordring"))));

        search(activity, "xyz");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(EMPTY)));
        assertFalse(TestHost.texts(activity).contains("Marktplatz"));

        // "altstadt" matches no street name but the district title, so both Altstadt streets show
        // and Nordring does not.
        search(activity, "altstadt");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList("Kirchgasse", "Marktplatz"))));
        assertFalse(TestHost.texts(activity).contains("Nordring"));

        search(activity, "ring");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Nordring") && !TestHost.texts(activity).contains("Marktplatz")));
        TestHost.tap(activity, "Nordring");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bezirk Nordstadt")));
        // Tapping a street opens its district's schedule, requested with Nordstadt's id 12.
        assertEquals(12, backend.received(API + "DistrictDetail.json").get(0).params.getInt("district_id"));
    }

    @Test
    public void aClearanceRowReusedAfterOneWithoutDistrictShowsTheDistrict() {
        // Inflated without a parent and outside any activity, so the holder is tested on its own.
        LinearLayout row = (LinearLayout) LayoutInflater.from(TitanApp.getInstance()).inflate(R.layout.viewholder_garbage_next_clearance, null);
        GarbageClearanceViewHolder holder = new GarbageClearanceViewHolder(row);
        ScheduleItem withoutDistrict = new ScheduleItem();
        withoutDistrict.setTitle("Restmüll");
        // Binding twice to one row, as a recycled list row would be: nothing the first bind did
        // for the missing district may carry over to the second.
        holder.bind(withoutDistrict);
        ScheduleItem altstadt = new ScheduleItem();
        altstadt.setTitle("Papier");
        altstadt.setDistrict("Altstadt");
        holder.bind(altstadt);

        assertTrue(TestHost.texts(row).contains("Bezirk: Altstadt"));
    }

    @Test
    public void theReminderListShowsTheCacheThenTheBackendsRemindersAndRemovingOneRemovesItThere() throws Exception {
        // The cache holds a Biotonne reminder that the backend has not stored. Seeing it proves
        // the cache is shown first, and its absence afterwards proves the download replaced it.
        TestHost.cache("garbage_reminder_" + MODULE, "[{\"id\":11,\"title\":\"Altstadt\",\"reminders\":[{\"id\":2,\"title\":\"Biotonne\"}]}]");
        MainActivity activity = openGarbage();
        // Stored after openGarbage, whose launch made the app's first request.
        remind(11, 1, 3);
        remind(12, 4);
        hold();
        TestHost.tap(activity, "Meine Erinnerungen");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Biotonne")));
        release();
        List<String> all = Arrays.asList("Bezirk: Altstadt", "Restmüll", "Papier", "Bezirk: Nordstadt", "Gelber Sack");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(all)));
        assertFalse(TestHost.texts(activity).contains("Biotonne"));

        // tapped by mistake: cancelled, nothing removed
        TestHost.tap(activity, "Gelber Sack");
        TestHost.tap(activity, "Abbrechen");
        TestHost.settle();
        // After cancelling, no removal was requested and the list is unchanged.
        assertTrue(backend.received(API + "RemoveReminder.json").isEmpty());
        assertTrue(TestHost.texts(activity).containsAll(all));

        TestHost.tap(activity, "Gelber Sack");
        TestHost.tap(activity, "Abbestellen");
        assertTrue(TestHost.waitFor(() -> !TestHost.texts(activity).contains("Gelber Sack")));
        // Gelber Sack was Nordstadt's only reminder, so its district header goes as well.
        assertFalse(TestHost.texts(activity).contains("Bezirk: Nordstadt"));
        assertTrue(TestHost.waitFor(() -> "Die Erinnerung wurde abbestellt.".equals(ShadowToast.getTextOfLatestToast())));
        Backend.Request call = backend.received(API + "RemoveReminder.json").get(0);
        assertEquals(12, call.params.getInt("district_id"));
        assertEquals(4, call.params.getInt("variant_id"));

        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Meine Erinnerungen")));
        TestHost.tap(activity, "Meine Erinnerungen");
        // Reopening the list loads the reminders a second time; Gelber Sack stays away, so the
        // removal was kept at the backend.
        assertTrue(TestHost.waitFor(() -> backend.received(API + "MyReminders.json").size() == 2));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList("Bezirk: Altstadt", "Restmüll", "Papier"))));
        assertFalse(TestHost.texts(activity).contains("Gelber Sack"));
    }
}
