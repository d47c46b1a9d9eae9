/*
 * Launches MainActivity under Robolectric against the WithBackend test backend and checks what the
 * served config drives: the loading text while the backend is held, the tab labels and first
 * module, the theme colours, a fallback for a missing colour, and the stat points the launch
 * posts. Most checks wait for the "Mehr" tab text first, because the config arrives after launch
 * rather than during it.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import de.galdebex.android.lunamas.util.DiskCache;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.news.fragment.NewsListFragment;
import de.milerex.apps.zix0e9.uielements.ApptitanTabbar;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch: loading screen, config from the backend into the disk cache, navigation, theme, statistics. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends WithBackend {

    @Test
    public void theConfigFromTheBackendBuildsTheTabsAndOpensTheFirstModule() throws Exception {
        backend.hold = new CountDownLatch(1);
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.texts(activity).contains("Daten werden geladen …"));

        backend.hold.countDown();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));

        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Neuigkeiten", "Termine", "Galerie", "Orte", "Mehr")));
        TextView firstIcon = (TextView) activity.findViewById(R.id.tabbar_item_icon);
        // The tab icon is a single character built from the config's numeric icon code, so that
        // number must reach the first tab's TextView unchanged.
        assertEquals(String.valueOf((char) 61930), firstIcon.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsListFragment);
        TitanApp app = TitanApp.getInstance();
        // The config is written to the disk cache apart from the UI update, so the test polls for
        // the cached file instead of checking it once.
        assertTrue(TestHost.waitFor(() -> DiskCache.getInstance(app.getLunamas(), app).exists("config", "json")));
    }

    @Test
    public void theConfigsThemeColoursTheBarsAndTheWindow() throws Exception {
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));

        ColorDrawable window = (ColorDrawable) activity.getWindow().getDecorView().getBackground();
        assertEquals(Color.WHITE, window.getColor());
        ApptitanTabbar tabbar = (ApptitanTabbar) activity.findViewById(R.id.sliding_tabs);
        // The tab bar's first child holds the tabs, and its first child is the first tab, whose
        // background takes the config's bar colour.
        ColorDrawable tab = (ColorDrawable) ((android.view.ViewGroup) tabbar.getChildAt(0)).getChildAt(0).getBackground();
        assertEquals(Color.parseColor("#1E5A96"), tab.getColor());
        assertEquals(Color.parseColor("#1E5A96"), TitanApp.getInstance().getThemeApplier().getBarColor());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.window_background_image_view).getVisibility());
    }

    @Test
    public void aThemeWithoutHighlightColourStillOpensTheApp() throws Exception {
        JSONObject config = new JSONObject(backend.read("config.json"));
        config.getJSONObject("styles").getJSONObject("font").remove("highlight");
        Path changed = Files.createTempFile("config", ".json");
        Files.write(changed, config.toString().getBytes(StandardCharsets.UTF_8));
        backend.configFile = changed.toString();
        MainActivity activity = TestHost.launch();

        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        assertEquals(Color.BLACK, TitanApp.getInstance().getThemeApplier().getFontHighlight());
    }

    @Test
    public void theLaunchIsTrackedAndTheStatPointsReachTheBackend() throws Exception {
        TestHost.launch();

        // Exactly two stat points are expected: the first is named "launch" and the second carries
        // the value "new".
        assertTrue(TestHost.waitFor(() -> backend.statPoints.size() == 2));
        assertEquals("launch", backend.statPoints.get(0).getString("name"));
        assertEquals("new", backend.statPoints.get(1).getString("value"));
    }
}
