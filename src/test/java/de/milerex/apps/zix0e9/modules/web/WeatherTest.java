/*
 * Opens the weather module, checks that its WebView loaded the backend's "weather" file, and then
 * calls its WebViewClient directly with tel, mailto and geo URLs. Tel and mail links must come out
 * as chooser-wrapped dial and send intents, while an unknown scheme is consumed with no activity
 * started and no new page loaded.
 */
package de.milerex.apps.zix0e9.modules.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The weather module: its page, with phone and mail links handed to the dialer and the mail app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WeatherTest extends WithBackend {

    @Test
    public void theWeatherPageLoadsAndItsPhoneAndMailLinksGoToTheDialerAndTheMailApp() throws Exception {
        MainActivity activity = ContentHost.launch();
        // A dialer is installed before the tel link is tested, so the dial intent has somewhere to
        // go.
        ContentHost.installDialer(activity);
        TestHost.openFromMore(activity, "Wetter");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof WebModuleFragment));
        WebView web = ContentHost.views(activity, WebView.class).get(0);
        assertEquals(backend.fileUrl("weather"), shadowOf(web).getLastLoadedUrl());
        WebViewClient page = shadowOf(web).getWebViewClient();

        // A true result means the WebView does not load the URL itself.
        assertTrue(page.shouldOverrideUrlLoading(web, "tel:+4912345678"));
        // The started activity is a chooser; the dial intent sits in its EXTRA_INTENT.
        Intent call = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+4912345678", call.getDataString());
        assertTrue(page.shouldOverrideUrlLoading(web, "mailto:wetter@zix.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address arrives in the EXTRA_EMAIL array, not in the intent's data.
        assertArrayEquals(new String[] {"wetter@zix.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // a link of a scheme the module does not know is dropped
        assertTrue(page.shouldOverrideUrlLoading(web, "geo:50.1,8.6"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The last loaded URL is still the weather page, so the geo link was neither handed on nor
        // loaded.
        assertEquals(backend.fileUrl("weather"), shadowOf(web).getLastLoadedUrl());
    }
}
