/*
 * Opens the "Videos" entry and checks the YouTube fragment's WebView. With the backend's path it
 * loads the mobile channel page of that path, and pausing and resuming the activity must pause and
 * resume the WebView too. With an empty parameter it loads no URL and shows a data text saying
 * there is no content.
 */
package de.milerex.apps.zix0e9.modules.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The YouTube module: the mobile YouTube page of the module's path. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class YoutubeTest extends WithBackend {

    /**
     * Returns the shadow so tests can read recorded loads and lifecycle calls.
     */
    private static ShadowWebView open(MainActivity activity) throws InterruptedException {
        TestHost.openFromMore(activity, "Videos");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof YoutubeModuleFragment));
        return shadowOf(ContentHost.views(activity, WebView.class).get(0));
    }

    @Test
    public void theChannelPageOfTheModulesPathLoadsAndPlaysOnAfterTheAppWasAway() throws Exception {
        // The activity is built through a controller so the test can drive pause and resume
        // itself.
        ActivityController<MainActivity> app = TestHost.start();
        MainActivity activity = app.get();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));

        ShadowWebView page = open(activity);
        assertEquals("http://m.youtube.com/user/stadtzix", page.getLastLoadedUrl());
        // Pausing and resuming the activity must reach the WebView as its own pause and resume.
        app.pause().resume();
        assertTrue(page.wasOnPauseCalled());
        assertTrue(page.wasOnResumeCalled());
    }

    @Test
    public void aModuleWithoutPathShowsThatThereIsNoContent() throws Exception {
        // An empty parameter leaves the module without a path.
        ContentHost.configWith(backend, "module-youtube", "parameter", "");
        MainActivity activity = ContentHost.launch();

        ShadowWebView page = open(activity);
        assertNull(page.getLastLoadedUrl());
        assertEquals("Keine Inhalte vorhanden", page.getLastLoadData().data);
    }
}
