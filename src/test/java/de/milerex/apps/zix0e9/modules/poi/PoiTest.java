/*
 * Drives the POI module of the running app under Robolectric against the test backend. One test
 * checks the cached list, the downloaded list and how search narrows it, keeping its filter
 * through a reload. It then opens a place's detail and sends its phone, mail, link and navigation
 * actions to choosers or a started intent. The other test answers the location permission request,
 * first denied, then granted. It then gives the map fragment a GoogleMap whose delegate calls are
 * all handled by the reflective Engine, and checks the markers and camera bounds. Finally it fires
 * the stored info-window listener to open a place's detail.
 */
package de.milerex.apps.zix0e9.modules.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.MediaHost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The POI module: its list with search, a place's detail and its actions, and the map. */
@RunWith(RobolectricTestRunner.class)
public class PoiTest extends WithBackend {

    /**
     * The exact text the list shows on a highlighted place, compared as written.
     */
    private static final String HIGHLIGHT = "\uf005";

    @Test
    public void thePlacesFromTheCacheThenTheDownloadAreSearchedAndOpenTheirDetailWithItsActions() throws Exception {
        // A single cached place under the category Verwaltung, with no position.
        TestHost.cache("module-poi", "[{\"title\":\"Altes Rathaus\",\"category\":{\"title\":\"Verwaltung\"}}]");
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        // Held after the main screen is up, so the module's download waits and the cached rows can
        // be checked first.
        MediaHost.hold(backend);

        TestHost.tap(activity, "Orte");
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Verwaltung", "Altes Rathaus")));
        MediaHost.release(backend);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stadtbad")));
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Verwaltung", "Rathaus", "Stadtbibliothek", "Freizeit")));
        // The downloaded list replaces the cached place rather than adding to it.
        assertFalse(TestHost.texts(activity).contains("Altes Rathaus"));
        assertTrue(TestHost.waitFor(() -> !TestHost.imageRequestsFor("poi-stadtbad").isEmpty()));
        assertTrue(TestHost.texts(activity).contains(HIGHLIGHT));

        EditText search = MediaHost.view(activity, R.id.poi_module_search_edittext);
        // "sauna" matches only Stadtbad, so Rathaus and its category row go away while Freizeit
        // and Stadtbad stay.
        search.setText("sauna");
        assertTrue(TestHost.waitFor(() -> !TestHost.texts(activity).contains("Rathaus")));
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Freizeit", "Stadtbad")));
        // the row reused for the place that is not highlighted does not show the highlight
        assertFalse(TestHost.texts(activity).contains(HIGHLIGHT));
        // a result with as many rows as the shown one replaces it
        search.setText("ausweis");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Rathaus")));
        assertFalse(TestHost.texts(activity).contains("Stadtbad"));
        // a reload keeps the search
        SwipeRefreshLayout refresh = MediaHost.view(activity, R.id.ptr_layout);
        MediaHost.pullDown(refresh);
        assertTrue(TestHost.waitFor(() -> !refresh.isRefreshing()));
        // Settling after the spinner stops lets the reloaded list be bound before the filter is
        // checked.
        TestHost.settle();
        assertFalse(TestHost.texts(activity).contains("Stadtbad"));
        search.setText("Zoo");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Keine Inhalte vorhanden")));
        // With "Zoo" matching nothing, pressing the search button is expected to bring Rathaus
        // back into the list.
        MediaHost.view(activity, R.id.poi_module_search_button).performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Rathaus")));

        TestHost.tap(activity, "Rathaus");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof PoiDetailFragment));
        // The address is expected with a CR LF line break between street and town.
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Rathaus", "Marktplatz 1\r\n12345 Musterstadt",
                "0123 45670", "rathaus@musterstadt.de", backend.baseUrl() + "/rathaus")));
        assertTrue(shadowOf((android.webkit.WebView) MediaHost.view(activity, R.id.poi_detail_company_description_webview))
                .getLastLoadDataWithBaseURL().data.contains("Sitz der Stadtverwaltung mit Bürgerbüro."));
        // Two image requests are expected for this place's uuid.
        assertTrue(TestHost.waitFor(() -> TestHost.imageRequestsFor("poi-rathaus").size() == 2));
        // the static map of an outside service: asked for, not fetched
        assertTrue(TestHost.imageRequests.contains("http://maps.google.com/maps/api/staticmap?center=51.05,13.74"
                + "&zoom=15&size=512x300&scale=2&sensor=false%22&markers=color:red|51.05,13.74"));

        // a phone app is there
        ComponentName dialer = new ComponentName("de.example.phone", "de.example.phone.DialActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        // The dialer filter needs CATEGORY_DEFAULT to match the DIAL intent sent through
        // startActivity.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        TestHost.tap(activity, "0123 45670");
        // The number goes into the tel: URI exactly as shown, spaces included.
        assertEquals("tel:0123 45670", TestHost.chosen(activity, "Anrufen mit …").getDataString());
        TestHost.tap(activity, "rathaus@musterstadt.de");
        assertEquals("rathaus@musterstadt.de", TestHost.chosen(activity, "E-Mail senden mit …").getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        TestHost.tap(activity, backend.baseUrl() + "/rathaus");
        assertEquals(backend.baseUrl() + "/rathaus", TestHost.chosen(activity, "Link öffnen mit …").getDataString());

        MediaHost.view(activity, R.id.poi_detail_navigation_button).performClick();
        // The navigation button first asks for confirmation; only "Ja" starts the intent.
        assertTrue(TestHost.texts(activity).contains("Möchtest du die Karten-App öffnen?"));
        TestHost.tap(activity, "Ja");
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The geo URI puts the coordinates first, then a query of the same coordinates with the
        // comma encoded as %2C and the place's title in parentheses, then zoom 16.
        assertEquals("geo:51.05,13.74?q=51.05%2C13.74(Rathaus)&z=16", navigate.getDataString());

        // a module whose header image is null shows its places
        activity.showFragment(PoiListFragment.newInstance("Orte", new JSONObject(
                "{\"uuid\":\"module-poi\",\"meta\":{\"template\":\"list\",\"header_image\":null}}"), 0), FragmentMode.REPLACE_WITH_BACKSTACK);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stadtbad")));
    }

    @Test
    public void theMapShowsTheListsPlacesAsMarkersAndAMarkerTapOpensThePlace() throws Exception {
        TestHost.cache("module-poi", "[{\"title\":\"Altes Rathaus\",\"category\":{\"title\":\"Verwaltung\"}}]");
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        MediaHost.hold(backend);
        TestHost.tap(activity, "Orte");

        MediaHost.view(activity, R.id.poi_module_map_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // One answer per requested permission, all denied at first.
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        // a first no, answered as the system's permission dialog does
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
        // after a first no the map button asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MediaHost.view(activity, R.id.poi_module_map_button).performClick();
        // Arguments are evaluated left to right, so the old request is compared with the new one
        // and asked holds the new request for the next lines.
        assertNotSame(asked, asked = shadowOf(activity).getLastRequestedPermission());
        // The permission is granted in the shadow application before the result reaches the
        // activity, so a later permission check by the app also succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof PoiMapFragment));
        // places without a position: a map without markers
        Engine empty = new Engine();
        // The same engine backs both the camera update factory and the map, so camera updates the
        // fragment builds come back into Engine.invoke.
        CameraUpdateFactory.zza(empty.proxy(ICameraUpdateFactoryDelegate.class));
        ((PoiMapFragment) TestHost.shown(activity)).onMapReady(new GoogleMap(empty.proxy(IGoogleMapDelegate.class)));
        // The cached place has no position, so the map gets no marker at all.
        assertTrue(empty.markers.isEmpty());
        activity.onBackPressed();
        // nor a way there
        TestHost.tap(activity, "Altes Rathaus");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof PoiDetailFragment));
        // Without a position the detail hides its navigation button.
        assertEquals(View.GONE, MediaHost.view(activity, R.id.poi_detail_navigation_button).getVisibility());
        MediaHost.release(backend);
        TestHost.settle();
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stadtbad")));

        MediaHost.view(activity, R.id.poi_module_map_button).performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof PoiMapFragment));
        // here the library stops: without Google Play services its map fragment shows only this
        assertTrue(TestHost.texts(activity).toString(), TestHost.texts(activity).stream().anyMatch(t -> t.contains("Google Play services")));
        // the system recreates the map as it does after the app's process was ended: from its arguments
        PoiMapFragment map = new PoiMapFragment();
        // Built from a copy of the shown fragment's arguments only, so the title and places must
        // come from those arguments.
        map.setArguments(new Bundle(TestHost.shown(activity).getArguments()));
        activity.showFragment(map, FragmentMode.REPLACE);
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) == map && map.isResumed()));
        assertEquals("Orte", activity.getSupportActionBar().getTitle());

        // the map engine's part: it hands the module a map, draws its markers, reports a tap
        Engine engine = new Engine();
        CameraUpdateFactory.zza(engine.proxy(ICameraUpdateFactoryDelegate.class));
        map.onMapReady(new GoogleMap(engine.proxy(IGoogleMapDelegate.class)));
        // Markers are added in list order; the third one is Stadtbad at 51.06, 13.72.
        assertEquals(Arrays.asList("Rathaus", "Stadtbibliothek", "Stadtbad"), engine.titles());
        assertEquals(new LatLng(51.06, 13.72), engine.markers.get(2).getPosition());
        assertEquals("Tippen für Details", engine.markers.get(2).getSnippet());
        for (MarkerOptions marker : engine.markers) {
            // The bounds passed to moveCamera must contain every marker's position.
            assertTrue(engine.camera.contains(marker.getPosition()));
        }
        // Calls the stored listener's zze with a marker proxy built from the third options, so the
        // fragment sees the Stadtbad marker.
        engine.infoWindowClick.zze(engine.marker(engine.markers.get(2)));

        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof PoiDetailFragment));
        assertEquals("Stadtbad", activity.getSupportActionBar().getTitle());
        assertTrue(TestHost.texts(activity).contains("Badstraße 5\r\n12345 Musterstadt"));
        // one detail for the tap: back leads to the map
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof PoiMapFragment));
    }

    /** What the map engine of Google Play services is to GoogleMap, recording what it is given. */
    private static class Engine implements InvocationHandler {
        /**
         * Every MarkerOptions passed to addMarker, in call order.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * The bounds from the latest moveCamera; null until the map moves its camera.
         */
        LatLngBounds camera;
        /**
         * The listener from the latest setOnInfoWindowClickListener call; null if none was set.
         */
        zzab infoWindowClick;

        <T> T proxy(Class<T> type) {
            // The type must be an interface; every call on the returned proxy goes to invoke
            // below.
            return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, this));
        }

        zzt marker(MarkerOptions options) {
            // Each marker proxy answers getTitle, getPosition and getSnippet from its own options
            // and every other method with none.
            return (zzt) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {zzt.class}, (p, method, args) -> {
                switch (method.getName()) {
                    case "getTitle": return options.getTitle();
                    case "getPosition": return options.getPosition();
                    case "getSnippet": return options.getSnippet();
                    default: return none(method.getReturnType());
                }
            });
        }

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (MarkerOptions marker : markers) {
                titles.add(marker.getTitle());
            }
            return titles;
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            switch (method.getName()) {
                case "addMarker":
                    markers.add((MarkerOptions) args[0]);
                    return marker((MarkerOptions) args[0]);
                // The camera update is the bounds object itself wrapped, so moveCamera can unwrap
                // it back; any padding argument is ignored.
                case "newLatLngBounds":
                    return ObjectWrapper.wrap(args[0]);
                case "moveCamera":
                    camera = (LatLngBounds) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
                    return null;
                case "setOnInfoWindowClickListener":
                    infoWindowClick = (zzab) args[0];
                    return null;
                default:
                    // Every other delegate method is accepted without effect.
                    return none(method.getReturnType());
            }
        }

        /**
         * A proxy method with a primitive return type cannot return null, so boolean, int and
         * float get false, 0 and 0f; every other type, void included, gets null.
         */
        private static Object none(Class<?> type) {
            if (type == boolean.class) {
                return false;
            }
            if (type == int.class) {
                return 0;
            }
            return type == float.class ? (Object) 0f : null;
        }
    }
}
