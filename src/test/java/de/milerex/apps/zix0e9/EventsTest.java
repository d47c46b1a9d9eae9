/*
 * Exercises the event module through the main activity on a 360x640 dp screen, with expected dates
 * computed from today. Tests can swap the served config by writing an edited copy to a temp file
 * and pointing backend.configFile at it. They seed the disk cache and hold the download with a
 * latch, so the cached state is seen first. Expected texts are built with format() so that the
 * month names and dates match the app's German labels. The list template's dividers are checked by
 * recording the drawing calls on a Canvas.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.milerex.apps.zix0e9.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The events module (type event): the month calendar with paging, the list with month headers and
 * an event's detail. The stand-in dates the events in this and the next month.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventsTest extends WithBackend {

    /**
     * With Locale.GERMAN the pattern "MMMM yyyy" yields the full German month name and year, and
     * "MMM yyyy" the short form used by the list's month headers.
     */
    private static String format(LocalDate day, String pattern) {
        return day.format(DateTimeFormatter.ofPattern(pattern, Locale.GERMAN));
    }

    /** The app started with the config of the stand-in, the event module's entry changed. */
    private MainActivity launchWithEventEntry(String from, String to) throws Exception {
        Path config = Files.createTempFile("config", ".json");
        // String.replace changes every occurrence in the raw config text, so `from` must occur
        // only in the event entry for just that module to change.
        Files.write(config, backend.read("config.json").replace(from, to).getBytes(StandardCharsets.UTF_8));
        backend.configFile = config.toString();
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Termine")));
        return activity;
    }

    @Test
    public void theCalendarShowsTheCachedThenTheDownloadedEventsOfTheMonthPagesAndOpensAnEvent() throws Exception {
        LocalDate today = LocalDate.now();
        JSONArray cached = new JSONArray().put(new JSONArray(backend.expand(backend.read("files/event.json"))).get(0));
        // Only the first event is cached, so while the download is held the calendar shows it in
        // the current month, without the second.
        TestHost.cache("module-event", cached.toString());
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Termine")));

        backend.hold = new CountDownLatch(1);
        TestHost.tap(activity, "Termine");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stadtfest")));
        assertTrue(TestHost.texts(activity).contains(format(today, "MMMM yyyy")));
        assertFalse(TestHost.texts(activity).contains("Flohmarkt"));
        backend.hold.countDown();
        // The date of the downloaded event on day 20 appearing shows that the download has been
        // applied to the calendar.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(format(today.withDayOfMonth(20), "dd.MM.yyyy"))));
        assertTrue(TestHost.texts(activity).contains("Flohmarkt"));
        assertFalse(TestHost.texts(activity).contains("Konzert im Rathaus"));

        // Paging forward shows only the next month's event; paging back restores the current month
        // before the cached event is tapped.
        TestHost.tap(activity, ">>");
        assertTrue(TestHost.texts(activity).contains(format(today.plusMonths(1), "MMMM yyyy")));
        assertTrue(TestHost.texts(activity).contains("Konzert im Rathaus"));
        assertFalse(TestHost.texts(activity).contains("Stadtfest"));
        TestHost.tap(activity, "<<");
        TestHost.tap(activity, "Stadtfest");

        // The detail prints start and end as two-digit-year dates with the time and "Uhr", for
        // example the start on the 12th at 18:00 and the end on the 14th at 23:00.
        String start = "Beginn: " + format(today.withDayOfMonth(12), "dd.MM.yy") + " - 18:00 Uhr";
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(start)));
        assertTrue(TestHost.texts(activity).contains("Ende: " + format(today.withDayOfMonth(14), "dd.MM.yy") + " - 23:00 Uhr"));
        assertTrue(TestHost.texts(activity).contains("Marktplatz\r\nMarktstraße 1\r\n12345 Musterstadt"));
        assertTrue(TestHost.texts(activity).contains("Drei Tage Musik, Markt und Fahrgeschäfte in der Altstadt."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_detail_image_view).getVisibility());

        String link = backend.fileUrl("stadtfest-programm");
        // The started activity carries the view intent in EXTRA_INTENT, as a chooser intent does,
        // so the inner intent is unwrapped.
        assertTrue(TestHost.tap(activity, link));
        Intent web = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(link, web.getDataString());
    }

    @Test
    public void theListTemplateShowsEveryEventUnderItsMonthAndAFullDayEventWithoutTimes() throws Exception {
        LocalDate today = LocalDate.now();
        String thisMonth = format(today, "MMM yyyy");
        // cached: an event whose start does not parse (it counts as now) and one with an end only
        TestHost.cache("module-event", "[{\"title\":\"Sommerkino\",\"appointment_from\":{\"date\":\"folgt\"}},"
                + "{\"title\":\"Lesung\",\"appointment_to\":{\"date\":\"2025-05-25 19:00:00\"}}]");
        // The list template's meta is spliced into the event entry right after its parameter
        // value.
        MainActivity activity = launchWithEventEntry("\"parameter\": \"${file:event}\"",
                "\"parameter\": \"${file:event}\", \"meta\": {\"template\": \"list\", \"header_image\": \"termine\"}");

        backend.hold = new CountDownLatch(1);
        TestHost.tap(activity, "Termine");
        // While the download is held, the current month's header and both cached events are shown.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(Arrays.asList(thisMonth, "Sommerkino", "Lesung"))));
        backend.hold.countDown();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Konzert im Rathaus")));
        String nextMonth = format(today.plusMonths(1), "MMM yyyy");
        List<String> texts = TestHost.texts(activity);
        // The filter drops texts made only of digits, dots, spaces and hyphens, such as a
        // "dd.MM.yyyy" date row, leaving the month headers and titles. The cached events no longer
        // appear, so the download replaced them.
        assertEquals(Arrays.asList(thisMonth, "Stadtfest", "Flohmarkt", nextMonth, "Konzert im Rathaus"),
                texts.subList(texts.indexOf(thisMonth), texts.size()).stream().filter(t -> !t.matches("[0-9. -]+")).collect(Collectors.toList()));
        // The list template shows no paging arrows.
        assertFalse(TestHost.texts(activity).contains("<<"));

        TestHost.tap(activity, "Flohmarkt");
        String day = format(today.withDayOfMonth(20), "dd.MM.yyyy");
        // An event without times shows the full-day label and its date; its empty description,
        // image and link views are GONE.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Ganztägig")));
        assertTrue(TestHost.texts(activity).contains(day));
        assertTrue(TestHost.texts(activity).contains("Schulhof der Grundschule"));
        assertEquals(View.GONE, activity.findViewById(R.id.event_detail_description).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.event_detail_image_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.event_detail_link_button).getVisibility());
    }

    @Test
    public void aMonthChosenBeforeTheFirstDownloadShowsItsEventsWhenTheDownloadArrives() throws Exception {
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Termine")));

        // Paging while the first download is held must keep the chosen month, so the released
        // events show only the next month's event.
        backend.hold = new CountDownLatch(1);
        TestHost.tap(activity, "Termine");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(">>")));
        TestHost.tap(activity, ">>");
        assertTrue(TestHost.texts(activity).contains(format(LocalDate.now().plusMonths(1), "MMMM yyyy")));
        backend.hold.countDown();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Konzert im Rathaus")));
        assertFalse(TestHost.texts(activity).contains("Stadtfest"));
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void theListScrolledDownDrawsADividerUnderEachEventAndNoneUnderAMonth() throws Exception {
        // The 300 dp high screen in this test's qualifiers makes the list scroll, so not every row
        // is on screen.
        MainActivity activity = launchWithEventEntry("\"parameter\": \"${file:event}\"",
                "\"parameter\": \"${file:event}\", \"meta\": {\"template\": \"list\"}");
        TestHost.tap(activity, "Termine");
        TestHost.see(activity, "Konzert im Rathaus");
        RecyclerView list = activity.findViewById(R.id.event_module_list_view);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildAdapterPosition(list.getChildAt(0)));

        List<Integer> dividers = new ArrayList<>();
        // The Canvas subclass records the top of each rectangle drawn instead of drawing it, and
        // those tops stand for the dividers.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                dividers.add((int) rect.top);
            }
        });
        List<String> months = Arrays.asList(format(LocalDate.now(), "MMM yyyy"), format(LocalDate.now().plusMonths(1), "MMM yyyy"));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row without a month text must have a recorded rectangle whose top equals its
            // bottom, and a month header row must not; the row's texts serve as the failure
            // message.
            assertEquals(TestHost.texts(row).toString(), Collections.disjoint(TestHost.texts(row), months), dividers.contains(row.getBottom()));
        }
    }

    @Test
    public void anEventFileTheServerDoesNotHaveGivesAToastAndTheEmptyRow() throws Exception {
        // The entry's file is swapped for a name the backend does not serve, so the download fails
        // and the toast, the empty row and the month header show.
        MainActivity activity = launchWithEventEntry("${file:event}", "${file:termine-2019}");

        TestHost.tap(activity, "Termine");

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Keine Inhalte vorhanden")));
        assertEquals("Die Inhalte konnten nicht aktualisiert werden.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.texts(activity).contains(format(LocalDate.now(), "MMMM yyyy")));
    }
}
