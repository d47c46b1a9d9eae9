/*
 * Checks the route module for a destination cached without coordinates and later completed by the
 * backend's download, and for one left before its download ended. MediaHost.hold and release
 * bracket the time in which only the cached data is on screen: the first test asserts that the map
 * and the navigate button are hidden before release and visible after it. Tapping navigate asks
 * for confirmation, and "Ja" starts a view intent with a geo URI built from the downloaded
 * coordinates. The second test reopens the route after leaving it and expects the downloaded
 * address.
 */
package de.milerex.apps.zix0e9.modules.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route module: its destination with image and static map, opened in a maps app. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest extends WithBackend {

    /**
     * The static map URL expected among the image requests, centred and marked at the coordinates
     * 51.05,13.74 that the download brings.
     */
    private static final String MAP = "http://maps.google.com/maps/api/staticmap?center=51.05,13.74&zoom=15"
            + "&size=512x300&scale=2&sensor=false%22&markers=color:red|51.05,13.74";

    @Test
    public void aRouteCachedWithoutCoordinatesHasNoMapUntilTheDownloadBringsThemAndThenOpensInAMapsApp() throws Exception {
        // a zip code without a city shows as written
        TestHost.cache("module-route", "{\"name\":\"Zum Rathaus\",\"street\":\"Marktplatz 1\",\"zip_code\":\"01067\"}");
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        MediaHost.hold(backend);

        TestHost.openFromMore(activity, "Route");
        // Street and zip code are joined by a CRLF line break; with no city cached, only the zip
        // code follows.
        assertTrue(TestHost.texts(activity).containsAll(java.util.Arrays.asList("Zum Rathaus", "Marktplatz 1\r\n01067")));
        View map = MediaHost.view(activity, R.id.route_map_image);
        assertEquals(View.GONE, map.getVisibility());
        // nowhere to navigate to yet
        View button = MediaHost.view(activity, R.id.route_navigate_button);
        assertEquals(View.GONE, button.getVisibility());
        MediaHost.release(backend);
        // Waiting after release shows the map becomes visible once the download has arrived, and
        // the button with it.
        assertTrue(TestHost.waitFor(() -> map.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(TestHost.texts(activity).containsAll(java.util.Arrays.asList("Zum Rathaus", "Marktplatz 1\r\n12345 Musterstadt")));
        // the static map of an outside service: asked for, not fetched; the header from the file proxy
        assertTrue(TestHost.imageRequests.contains(MAP));
        // The header image is requested through the file proxy under the tag "route-header", while
        // the map is only recorded as asked for.
        assertFalse(TestHost.imageRequestsFor("route-header").isEmpty());

        button.performClick();
        assertTrue(TestHost.texts(activity).contains("Möchtest du die Karten-App öffnen?"));
        TestHost.tap(activity, "Ja");

        Intent navigate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The geo URI carries the coordinates as position and again as the query, with the comma
        // encoded as %2C and zoom 16, while the static map uses zoom 15.
        assertEquals("geo:51.05,13.74?q=51.05%2C13.74&z=16", navigate.getDataString());
    }

    @Test
    public void aRouteLeftBeforeItsDownloadEndsIsThereWhenOpenedAgain() throws Exception {
        TestHost.cache("module-route", "{\"name\":\"Zum Rathaus\",\"street\":\"Marktplatz 1\"}");
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        MediaHost.hold(backend);
        TestHost.openFromMore(activity, "Route");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Zum Rathaus")));
        activity.onBackPressed();
        // Waiting until the route fragment is no longer shown ensures the download ends only after
        // the screen was left.
        assertTrue(TestHost.waitFor(() -> !(TestHost.shown(activity) instanceof RouteFragment)));
        MediaHost.release(backend);
        TestHost.settle();

        assertTrue(TestHost.tap(activity, "Route"));
        // The city "Musterstadt" came only with the download, so seeing it on reopening shows the
        // data that arrived after leaving was kept.
        TestHost.see(activity, "Marktplatz 1\r\n12345 Musterstadt");
    }
}
