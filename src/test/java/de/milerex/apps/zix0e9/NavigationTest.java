/*
 * Checks that modules open from each entry point: a tab, the "Mehr" overflow listing further
 * modules in a SubmenuFragment, a MENU module's own entry list, and a dashboard config whose tiles
 * open modules. Each step waits for the shown fragment's type or a text, because opening a module
 * does not finish within the tap.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.fragment.DashboardFragment;
import de.milerex.apps.zix0e9.modules.eventdetail.EventModuleFragment;
import de.milerex.apps.zix0e9.modules.ContentHost;
import de.milerex.apps.zix0e9.modules.faq.detail.FaqListFragment;
import de.milerex.apps.zix0e9.modules.submenu.list.SubmenuFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening modules: from the tab bar, its "more" overflow, a MENU module and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends WithBackend {

    @Test
    public void tabsTheMoreOverflowAndAMenuModuleOpenTheirModules() throws Exception {
        // a header image that is no object: the menu shows its entries without a header row
        ContentHost.configWith(backend, "module-menu", "meta", new JSONObject().put("header_image", JSONObject.NULL));
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));

        assertTrue(TestHost.tap(activity, "Termine"));
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof EventModuleFragment));

        // This tap's result is not asserted; the SubmenuFragment check on the next line confirms
        // it.
        TestHost.tap(activity, "Mehr");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof SubmenuFragment));
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Webseite", "Aktuelles", "Menü")));

        // The MENU module lists its own entries such as "Presse"; tapping "Hilfe" then goes one
        // level deeper to the FAQ list.
        assertTrue(TestHost.tap(activity, "Menü"));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Presse")));
        assertTrue(TestHost.tap(activity, "Hilfe"));
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof FaqListFragment));
    }

    @Test
    public void theDashboardListsTheModulesAndOpensOne() throws Exception {
        // the gallery's image icon hides its title and has no image: its icon glyph shows
        Path config = Files.createTempFile("config", ".json");
        // String.replace inserts the image_icon meta after every occurrence of that exact icon
        // text, so only entries whose icon is that number are changed.
        Files.write(config, backend.read("config_dashboard.json").replace("\"icon\": 61502,",
                "\"icon\": 61502, \"meta\": {\"image_icon\": {\"text_disabled\": true}},").getBytes(StandardCharsets.UTF_8));
        backend.configFile = config.toString();
        MainActivity activity = TestHost.launch();
        // The dashboard config makes DashboardFragment the first screen instead of a tab bar
        // module.
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof DashboardFragment));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Aktuelles")));
        // With the title hidden and no image, the tile shows the glyph built from the same icon
        // number, and the title "Galerie" is absent.
        assertTrue(TestHost.texts(activity).contains(String.valueOf((char) 61502)));
        assertFalse(TestHost.texts(activity).contains("Galerie"));

        assertTrue(TestHost.tap(activity, "Termine"));

        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof EventModuleFragment));
    }
}
