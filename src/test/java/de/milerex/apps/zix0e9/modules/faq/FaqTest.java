/*
 * Runs the FAQ module in an app started through ContentHost. The first test sees the cached
 * question while the download is held, then the downloaded list. It opens one answer, checks the
 * link intent, and after going back checks that the answer's view can be collected. The second
 * test types into the search box and checks matches on titles and answers, the empty state, and
 * the button that clears the search.
 */
package de.milerex.apps.zix0e9.modules.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;
import de.milerex.apps.zix0e9.modules.faq.detail.FaqDetailFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The FAQ module: its questions from the cache, then downloaded; the search; a question's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FaqTest extends WithBackend {

    /**
     * The three downloaded questions; the search checks refer to them by index.
     */
    private static final List<String> QUESTIONS = Arrays.asList("Wann ist das Rathaus geöffnet?",
            "Wie melde ich meinen Wohnsitz an?", "Wo bekomme ich einen Parkausweis?");

    /** Types the text into the search box; true once the list shows the one row and not the other. */
    private static boolean search(MainActivity activity, String text, String shown, String hidden) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.faq_module_search_edittext)).setText(text);
        // Polls rather than checking once, so a filter applied after the text change still counts;
        // both conditions must hold at the same time.
        return TestHost.waitFor(() -> TestHost.texts(activity).contains(shown) && !TestHost.texts(activity).contains(hidden));
    }

    @Test
    public void theCachedQuestionsShowFirstThenTheDownloadedOnesAndATapShowsTheAnswer() throws Exception {
        TestHost.cache("module-faq", "[{\"title\":\"Wo ist das Fundbüro?\",\"description\":\"Im Rathaus.\"}]");
        // The latch lets the config through so the app starts, but the FAQ download waits until
        // countDown below.
        CountDownLatch download = ContentHost.holdAfterConfig(backend);
        MainActivity activity = ContentHost.launch();
        TestHost.openFromMore(activity, "FAQ");

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Wo ist das Fundbüro?")));
        download.countDown();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(QUESTIONS)));
        // The downloaded questions replace the cached one rather than adding to it.
        assertFalse(TestHost.texts(activity).contains("Wo ist das Fundbüro?"));

        assertTrue(TestHost.tap(activity, "Wie melde ich meinen Wohnsitz an?"));
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof FaqDetailFragment));
        assertTrue(TestHost.texts(activity).contains("Die Anmeldung erfolgt im Bürgerbüro mit Personalausweis und Wohnungsgeberbestätigung."));
        assertTrue(TestHost.tap(activity, "LINK ÖFFNEN"));
        // The started activity is a chooser wrapping the view intent in EXTRA_INTENT; its data
        // must be the file address the backend gives for the id.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(backend.fileUrl("faq-buergerbuero"), view.getDataString());

        // once left, the answer's views are let go
        WeakReference<View> answer = new WeakReference<>(TestHost.shown(activity).getView());
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(QUESTIONS)));
        // Asks for garbage collection up to ten times and stops as soon as the reference clears,
        // since a single System.gc() need not collect.
        for (int i = 0; i < 10 && answer.get() != null; i++) {
            System.gc();
        }
        // A cleared reference means nothing kept the detail screen's view after going back.
        assertNull(answer.get());
    }

    @Test
    public void theSearchFiltersTitlesAndAnswersAndASearchWithoutHitShowsTheEmptyList() throws Exception {
        MainActivity activity = ContentHost.launch();
        TestHost.openFromMore(activity, "FAQ");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(QUESTIONS)));

        // Lowercase "rathaus" finds the first question's "Rathaus", so the match ignores case; the
        // third question lacks the word.
        assertTrue(search(activity, "rathaus", QUESTIONS.get(0), QUESTIONS.get(2)));
        // another search with as many hits shows its own
        assertTrue(search(activity, "Parkausweis", QUESTIONS.get(2), QUESTIONS.get(0)));
        // found in the answer
        assertTrue(search(activity, "Bürgerbüro", QUESTIONS.get(1), QUESTIONS.get(2)));

        // A word found nowhere shows the empty-list text in place of the rows.
        assertTrue(search(activity, "Hundesteuer", "Keine Inhalte vorhanden", QUESTIONS.get(1)));
        // The search button clears the field and brings every question back.
        activity.findViewById(R.id.faq_module_search_button).performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).containsAll(QUESTIONS)));
        assertEquals("", ((EditText) activity.findViewById(R.id.faq_module_search_edittext)).getText().toString());
    }
}
