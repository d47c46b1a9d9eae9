/*
 * Drives the news tab of the running app under Robolectric against the test backend, with the
 * default time zone set to Berlin for each test and restored after it. The first test seeds the
 * disk cache and holds the download on a latch. It checks the cached row, then releases the
 * download and checks the new rows, their dates and thumbnail URLs, the detail page's HTML and the
 * read-more chooser. The second test deletes the cached file and pulls the list down with
 * hand-built touch events. It then waits for the file to reappear, which shows the list was
 * downloaded again.
 */
package de.milerex.apps.zix0e9.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.galdebex.android.lunamas.util.DiskCache;
import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;
import de.milerex.apps.zix0e9.modules.news.fragment.NewsDetailFragment;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news tab: the list from the cache, then downloaded, pulled to refresh; a news item's detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends WithBackend {

    /**
     * The default zone saved before each test, so stopBackend can put it back and Berlin does not
     * carry over into later tests in the same JVM.
     */
    private TimeZone zone;

    @Before
    @Override
    public void startBackend() throws Exception {
        super.startBackend();
        // the device's time zone, in which the dates are shown
        zone = TimeZone.getDefault();
        // With the zone fixed, the expected date strings do not depend on the machine: the cached
        // 10:00 UTC on 2 January is expected as 11:00, because Berlin is UTC+1 in winter.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    @Override
    public void stopBackend() {
        super.stopBackend();
        // Runs after the backend is stopped and restores the zone saved in startBackend.
        TimeZone.setDefault(zone);
    }

    /** The image URLs the thumbnails were given (the renderer does not draw them under Robolectric). */
    private static List<String> thumbnails(MainActivity activity) throws Exception {
        // Reads the private field imageUrl by reflection; if the field is renamed in
        // TitanImageView, this throws NoSuchFieldException and both tests fail.
        Field url = TitanImageView.class.getDeclaredField("imageUrl");
        url.setAccessible(true);
        List<String> urls = new ArrayList<>();
        // Only the first RecyclerView in the content is searched, so any thumbnails outside the
        // news list are not counted.
        RecyclerView list = ContentHost.views(activity, RecyclerView.class).get(0);
        for (TitanImageView view : ContentHost.views(list, TitanImageView.class)) {
            urls.add((String) url.get(view));
        }
        return urls;
    }

    @Test
    public void theCachedNewsShowFirstThenTheDownloadedOnesWithDatesAndThumbnailsAndATapOpensTheDetail() throws Exception {
        // Seeded before launch so the first rows shown come from the cache; pub_date is an object
        // holding a date string and a time zone name.
        TestHost.cache("module-news", "[{\"uuid\":\"news-alt\",\"title\":\"Archivmeldung\","
                + "\"pub_date\":{\"date\":\"2024-01-02 10:00:00\",\"timezone\":\"UTC\"},\"description\":\"alt\"}]");
        // a header image entry that is no object gives no header row
        ContentHost.configWith(backend, "module-news", "meta", new JSONObject().put("header_image", "news-kopf"));
        // The returned latch holds the news download until countDown, so the cached state can be
        // asserted before any downloaded row appears.
        CountDownLatch download = ContentHost.holdAfterConfig(backend);
        MainActivity activity = ContentHost.launch();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Archivmeldung")));
        assertTrue(TestHost.texts(activity).contains("02.01.2024, 11:00"));
        // The cached entry has no image field, and no thumbnail URL is expected for it.
        assertTrue(thumbnails(activity).isEmpty());
        assertNull(activity.findViewById(R.id.recycler_header_image));
        // Lets the held download finish; everything below depends on the downloaded list.
        download.countDown();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stadtfest auf dem Marktplatz")));
        // The downloaded list replaces the cached one rather than being merged with it.
        assertFalse(TestHost.texts(activity).contains("Archivmeldung"));
        // 18:30 in New York is 0:30 the next day in Berlin
        assertTrue(TestHost.texts(activity).contains("15.06.2024, 00:30"));
        assertTrue(TestHost.texts(activity).contains("10.06.2024, 07:00"));
        // The first thumbnail's URL is the base URL, then /fileproxy/, the item's uuid and
        // thumbnail_medium, with the auth token for that uuid as a query parameter.
        assertEquals(backend.baseUrl() + "/fileproxy/news-stadtfest/thumbnail_medium?auth_token=" + backend.authToken("news-stadtfest"),
                thumbnails(activity).get(0));

        assertTrue(TestHost.tap(activity, "Stadtfest auf dem Marktplatz"));
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof NewsDetailFragment));
        // The HTML is taken from the shadow's last loadDataWithBaseURL, because Robolectric keeps
        // the loaded data without rendering it.
        String html = shadowOf(ContentHost.views(activity, WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>Stadtfest</b> mit Musik"));
        // The item's image appears as an img tag pointing at the backend's file URL for that uuid.
        assertTrue(html.contains("<img src='" + backend.fileUrl("news-stadtfest") + "'>"));
        // the font and link colours of the config's styles
        assertTrue(html.contains("color: #212121;"));
        assertTrue(html.contains("a {color: #1E5A96;"));
        assertTrue(TestHost.tap(activity, "Weiterlesen"));
        // The read-more tap starts a chooser; the actual VIEW intent is the one carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend.fileUrl("news-stadtfest-page"), view.getDataString());
    }

    @Test
    public void pullingDownDownloadsTheNewsAgainAndANewsWithoutLinkHasNoReadMoreButton() throws Exception {
        MainActivity activity = ContentHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Baustelle in der Hauptstraße")));
        DiskCache cache = DiskCache.getInstance(null, null);
        // Waits until the first download has written the cache file; deleting it then means its
        // reappearance at the end can only come from a new download.
        assertTrue(TestHost.waitFor(() -> cache.exists("module-news", "json")));
        cache.getFile("module-news", "json").delete();

        CountDownLatch download = ContentHost.holdAfterConfig(backend);
        SwipeRefreshLayout list = ContentHost.views(activity, SwipeRefreshLayout.class).get(0);
        long time = SystemClock.uptimeMillis();
        // The gesture starts at y 50 and moves in 20-pixel steps from 70 to 650, which is 30 moves
        // and 600 pixels in all; each move's time is offset by its y value, so the times keep
        // increasing.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 650; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        assertTrue(list.isRefreshing());
        // at the end of the spinner's animation (which Robolectric does not draw) the list refreshes
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(list.getChildAt(i));
            }
        }
        // Released only after the refresh has started, so the download that the next wait sees
        // belongs to the pull.
        download.countDown();
        // Both must hold: the spinner has stopped and the cache file has been written again.
        assertTrue(TestHost.waitFor(() -> !list.isRefreshing() && cache.exists("module-news", "json")));

        assertTrue(TestHost.tap(activity, "Baustelle in der Hauptstraße"));
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof NewsDetailFragment));
        assertTrue(TestHost.texts(activity).contains("Baustelle in der Hauptstraße"));
        // This item has no link, so the detail shows no read-more button.
        assertFalse(TestHost.texts(activity).contains("Weiterlesen"));
    }
}
