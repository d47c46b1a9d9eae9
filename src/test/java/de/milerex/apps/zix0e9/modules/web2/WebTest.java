/*
 * Tests the web module through helpers that stand in for the browser's page lifecycle: open
 * reaches the "Webseite" entry, loaded records the last URL in history and calls onPageFinished by
 * hand, and follow hands a link to the client and completes the load only when the client loaded
 * that very URL. The first test uses the default config: app headers, the bottom bar's previous,
 * next and home, the offline message, and back leaving to the submenu. The second sets "button"
 * navigation and expects no headers, no bottom bar, unknown schemes dropped, tel handed on, and
 * back walking the page history before leaving.
 */
package de.milerex.apps.zix0e9.modules.web2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;
import de.milerex.apps.zix0e9.modules.submenu.list.SubmenuFragment;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web module: its page with the app's headers, the navigation bar, links and back through the pages. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends WithBackend {

    /**
     * Every test starts through here, so the first page is already in history and finished when
     * the assertions begin.
     */
    private static WebView open(MainActivity activity) throws InterruptedException {
        TestHost.openFromMore(activity, "Webseite");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof WebModuleFragment));
        WebView web = ContentHost.views(activity, WebView.class).get(0);
        loaded(web);
        return web;
    }

    /** What the WebView does once the page it was given has loaded (Robolectric's only records the URL). */
    private static void loaded(WebView web) throws InterruptedException {
        ShadowWebView shadow = shadowOf(web);
        // Without the history entry the shadow WebView could not go back or forward, so previous
        // and next would have nothing to move to.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // The wait's result is not asserted, so a dialog still shown afterwards does not fail
        // here.
        TestHost.waitFor(() -> TestHost.dialog() == null);
    }

    /** A tap on a link of the page. */
    private static boolean follow(WebView web, String url) throws InterruptedException {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // When the client dropped the link, handed it to another app or loaded something else,
        // there is no page of that URL to finish.
        if (!url.equals(shadowOf(web).getLastLoadedUrl())) {
            return handled;
        }
        loaded(web);
        return handled;
    }

    @Test
    public void thePageLoadsWithTheAppHeadersAndTheBottomBarGoesBackForwardAndHome() throws Exception {
        MainActivity activity = ContentHost.launch();
        WebView web = open(activity);

        assertEquals(backend.fileUrl("web"), shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The same device id keys the push registrations that PushTest reads.
        assertEquals("5C3F1A2B-9D8E-7F60-0000-000000000000", headers.get("Appadmin-Device-ID"));
        assertEquals("android", headers.get("Appadmin-Device-OS-Name"));
        assertEquals("1.0", headers.get("Appadmin-App-Version"));
        assertNull(TestHost.dialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_module_nav_container_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_module_nav_container_top).getVisibility());

        assertTrue(follow(web, backend.fileUrl("web-rathaus")));
        assertEquals(backend.fileUrl("web-rathaus"), web.getUrl());
        // Previous and next move through the two history entries without a new load, so getUrl is
        // checked rather than the last loaded URL.
        activity.findViewById(R.id.webview_nav_previous).performClick();
        assertEquals(backend.fileUrl("web"), web.getUrl());
        activity.findViewById(R.id.webview_nav_next).performClick();
        assertEquals(backend.fileUrl("web-rathaus"), web.getUrl());
        // Home loads the start page anew, and once it has finished, the history is cleared so back
        // is no longer possible.
        activity.findViewById(R.id.webview_nav_home).performClick();
        assertEquals(backend.fileUrl("web"), shadowOf(web).getLastLoadedUrl());
        loaded(web);
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertFalse(web.canGoBack());

        // offline a finished page gives way to the offline message, which stays once it has loaded
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Finishing a page while offline makes the client load the offline message as data.
        loaded(web);
        ShadowWebView.LoadData offline = shadowOf(web).getLastLoadData();
        assertTrue(offline.data.contains("Keine Internetverbindung"));
        // Finishing the message page itself must not load it again; assertSame shows the load data
        // object is unchanged.
        shadowOf(web).getWebViewClient().onPageFinished(web, "data:text/html," + offline.data);
        assertSame(offline, shadowOf(web).getLastLoadData());

        // without a back handler back leaves the page
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof SubmenuFragment));
    }

    @Test
    public void withButtonNavigationBackGoesThroughThePagesFirstAndLinksOfOtherSchemesAreDropped() throws Exception {
        // The meta config switches the module to button navigation before the app launches, so the
        // fragment starts with it.
        ContentHost.configWith(backend, "module-web", "meta", new JSONObject().put("navigation_type_android", "button"));
        MainActivity activity = ContentHost.launch();
        ContentHost.installDialer(activity);
        WebView web = open(activity);
        // With this config no extra HTTP headers are passed with the page.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(View.GONE, activity.findViewById(R.id.web_module_nav_container_bottom).getVisibility());
        assertTrue(follow(web, backend.fileUrl("web-rathaus")));

        // A market link is consumed but dropped: nothing new is loaded and no activity is started.
        assertTrue(follow(web, "market://details?id=de.zix.app"));
        assertEquals(backend.fileUrl("web-rathaus"), shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(follow(web, "tel:+4912345678"));
        Intent call = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tel:+4912345678", call.getDataString());

        // The first back goes to the previous page inside the fragment, and only the second leaves
        // to the submenu.
        activity.onBackPressed();
        assertEquals(backend.fileUrl("web"), web.getUrl());
        assertTrue(TestHost.shown(activity) instanceof WebModuleFragment);
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof SubmenuFragment));
    }
}
