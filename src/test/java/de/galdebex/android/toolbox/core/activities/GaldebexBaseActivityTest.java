/*
 * Drives an empty subclass of GaldebexBaseActivity through Robolectric to check its layout and
 * back handling. A first back press only shows a toast; a second press within two seconds finishes
 * the activity. With two fragments on the back stack, back pops one instead of leaving.
 */
package de.galdebex.android.toolbox.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import de.galdebex.android.toolbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The toolbox's base activity, used the way a toolbox app uses it: through a subclass. */
@RunWith(RobolectricTestRunner.class)
public class GaldebexBaseActivityTest {

    /**
     * Empty, so only the base activity's own behaviour is under test.
     */
    public static class ToolboxActivity extends GaldebexBaseActivity {
    }

    @Test
    public void itShowsItsLayoutAndBackLeavesOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        ToolboxActivity activity = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.container));

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_click_to_leave), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2.3 seconds is past the two-second window, so the next press counts as a first press
        // again and only shows the toast.
        Thread.sleep(2300);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Pressed right after the previous press, inside the window, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsAFragmentWhileSeveralAreOnTheBackStack() {
        ToolboxActivity activity = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(new Fragment(), "a").addToBackStack(null).commit();
        activity.getFragmentManager().beginTransaction().add(new Fragment(), "b").addToBackStack(null).commit();
        // Runs both commits now, so both entries are on the back stack before back is pressed.
        activity.getFragmentManager().executePendingTransactions();

        activity.onBackPressed();
        // The pop is posted to the main looper; idling runs it before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }
}
