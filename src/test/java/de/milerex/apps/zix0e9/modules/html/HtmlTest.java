/*
 * A single test shows the HTML module's cached page in a WebView and then the downloaded page. An
 * empty cached content string yields a placeholder body, and a null header image hides the header.
 * After the download latch opens, the downloaded HTML loads into the same WebView, wrapped in the
 * font and link colours of the app's config.
 */
package de.milerex.apps.zix0e9.modules.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.ContentHost;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The HTML module: its content from the cache, then downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HtmlTest extends WithBackend {

    @Test
    public void aCachedModuleWithoutContentSaysSoThenTheDownloadedHtmlShowsInTheAppColours() throws Exception {
        TestHost.cache("module-html-view", "{\"content\":\"\"}");
        // A null header_image in the module's meta leads to the header image view being GONE.
        ContentHost.configWith(backend, "module-html-view", "meta", new JSONObject().put("header_image", JSONObject.NULL));
        // The backend waits after serving the config, so the cached page can be checked before the
        // download.
        CountDownLatch download = ContentHost.holdAfterConfig(backend);
        MainActivity activity = ContentHost.launch();
        TestHost.openFromMore(activity, "Über uns");

        assertTrue(TestHost.waitFor(() -> !ContentHost.views(activity, WebView.class).isEmpty()));
        // The shadow is kept and read again later, because the downloaded page loads into the same
        // WebView.
        ShadowWebView page = shadowOf(ContentHost.views(activity, WebView.class).get(0));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<body>Es sind keine Inhalte vorhanden.</body>"));
        assertEquals(View.GONE, activity.findViewById(R.id.html_module_header_image).getVisibility());
        download.countDown();
        assertTrue(TestHost.waitFor(() -> page.getLastLoadDataWithBaseURL().data.contains(
                "<body><h2>Über uns</h2><p>Die Stadt Zix informiert hier über Termine, Neuigkeiten und Dienste.</p></body>")));
        // the font and link colours of the config's styles
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("color: #212121;"));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("a {color: #1E5A96;"));
    }
}
