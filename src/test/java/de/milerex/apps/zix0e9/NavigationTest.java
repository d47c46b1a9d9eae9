package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertTrue;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.fragment.DashboardFragment;
import de.milerex.apps.zix0e9.modules.eventdetail.EventModuleFragment;
import de.milerex.apps.zix0e9.modules.ContentHost;
import de.milerex.apps.zix0e9.modules.faq.detail.FaqListFragment;
import de.milerex.apps.zix0e9.modules.submenu.list.SubmenuFragment;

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

        TestHost.tap(activity, "Mehr");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof SubmenuFragment));
        assertTrue(TestHost.texts(activity).containsAll(Arrays.asList("Webseite", "Aktuelles", "Menü")));

        assertTrue(TestHost.tap(activity, "Menü"));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Presse")));
        assertTrue(TestHost.tap(activity, "Hilfe"));
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof FaqListFragment));
    }

    @Test
    public void theDashboardListsTheModulesAndOpensOne() throws Exception {
        backend.configFile = "config_dashboard.json";
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof DashboardFragment));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Aktuelles")));

        assertTrue(TestHost.tap(activity, "Termine"));

        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof EventModuleFragment));
    }
}
