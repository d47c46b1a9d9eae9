/*
 * Checks the Twitter module against one cached tweet and the backend's download: while downloads
 * are held, the cached tweet shows, and after release the downloaded tweets replace it. For the
 * first row it checks author, age, text, link and media text in that order, waits for the media
 * image's pixels, and taps both links, each of which must start a chooser whose wrapped view
 * intent carries a backend URL. Scrolling to the end then reaches a retweet and a tweet without
 * user. A config header image without src must add no header row.
 */
package de.milerex.apps.zix0e9.modules.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;
import de.milerex.apps.zix0e9.modules.MediaHost;
import de.milerex.apps.zix0e9.modules.twitter.view.TwitterFragment;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The Twitter module: the tweets of the cache, then of the download, and their links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterTest extends WithBackend {

    /**
     * The first tweet's age is relative, either one year or a number of years in German, so it is
     * matched by pattern because the count changes as time passes.
     */
    private static final String AGE = "vor (einem Jahr|\\d+ Jahren)";

    @Test
    public void theTweetsFromTheCacheThenTheDownloadShowTextAuthorDateAndMediaAndOpenTheirLinks() throws Exception {
        // a tweet whose entities hold no urls and no media
        TestHost.cache("module-twitter", "[{\"created_at\":\"Mon Apr 01 09:00:00 +0000 2024\",\"text\":\"Ein älterer Tweet\","
                + "\"user\":{\"name\":\"Stadt Musterstadt\"},\"entities\":{},\"extended_entities\":{}}]");
        // a header image without its src gives no header row
        ContentHost.configWith(backend, "module-twitter", "meta", new JSONObject().put("header_image", new JSONObject()));
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        MediaHost.hold(backend);

        TestHost.openFromMore(activity, "Twitter");
        assertTrue(TestHost.shown(activity) instanceof TwitterFragment);
        // Right after opening, while downloads are held, only the cached tweet is shown.
        assertTrue(TestHost.texts(activity).contains("Ein älterer Tweet"));
        // findViewById returns null because no header row was laid out.
        assertNull(activity.findViewById(R.id.recycler_header_image));
        MediaHost.release(backend);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("musterstadt.de/stadtfest")));
        // The downloaded tweets replace the cached one rather than being added to it.
        assertFalse(TestHost.texts(activity).contains("Ein älterer Tweet"));

        RecyclerView list = MediaHost.view(activity, R.id.twitter_module_list_view);
        List<String> first = TestHost.texts(list.getChildAt(0));
        // the text without its link, which is shown by itself
        assertEquals(Arrays.asList("Stadt Musterstadt", "Das Stadtfest beginnt heute um 14 Uhr am Marktplatz!",
                "musterstadt.de/stadtfest", "pic.twitter.com/fest24"), Arrays.asList(first.get(0), first.get(2), first.get(3), first.get(4)));
        assertTrue(first.get(1), first.get(1).matches(AGE));
        TitanImageView media = list.getChildAt(0).findViewById(R.id.twitter_image_image_view);
        // The media image loads asynchronously, so the check polls until the bitmap exists and has
        // the expected colour.
        assertTrue(TestHost.waitFor(() -> orange(media.getBitmap())));
        // Exactly one image request tagged "twitter-profile" is expected at this point.
        assertEquals(1, TestHost.imageRequestsFor("twitter-profile").size());

        TestHost.tap(activity, "musterstadt.de/stadtfest");
        // The links point at the backend, so the opened address is compared with its base URL.
        assertEquals(backend.baseUrl() + "/aktuelles/stadtfest", opened(activity));
        TestHost.tap(activity, "pic.twitter.com/fest24");
        assertEquals(backend.baseUrl() + "/status/1001/photo/1", opened(activity));

        // Scrolling to the end lays out the later rows so the retweet and the user-less tweet can
        // be found.
        MediaHost.scrollToEnd(list);
        assertTrue(TestHost.texts(activity).contains("Retweetet von Stadt Musterstadt"));
        List<String> retweet = TestHost.texts(MediaHost.row(list, "Retweetet von Stadt Musterstadt"));
        assertEquals(Arrays.asList("Retweetet von Stadt Musterstadt", "Stadtbibliothek"), retweet.subList(0, 2));
        // a tweet without its user: no author, no profile image
        View withoutUser = MediaHost.row(list, "Der Wochenmarkt findet heute auf dem Rathausplatz statt.");
        assertEquals(2, TestHost.texts(withoutUser).size());
        assertEquals(View.GONE, withoutUser.findViewById(R.id.twitter_item_author).getVisibility());
        assertEquals(View.GONE, withoutUser.findViewById(R.id.twitter_profile_image_view).getVisibility());
    }

    /**
     * The class runs in Robolectric's native graphics mode, so bitmaps hold real pixels; the
     * centre pixel is compared exactly with an opaque ARGB value, and a null bitmap returns false
     * so the wait keeps polling.
     */
    private static boolean orange(Bitmap bitmap) {
        return bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFFFB8C00;
    }

    /** The web address the app asked a browser to open. */
    private static String opened(MainActivity activity) {
        // Each call takes the next started activity, so it must follow each tap in order; the link
        // is wrapped in a chooser titled "Link öffnen mit …", and the inner intent is the view
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Link öffnen mit …", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }
}
