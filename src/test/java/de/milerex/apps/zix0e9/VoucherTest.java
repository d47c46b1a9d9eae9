package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.voucher.storage.VoucherPrefs;
import de.milerex.apps.zix0e9.modules.voucher.ui.VoucherListFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voucher module: its list, cached then downloaded, the detail and devaluing a voucher. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest extends WithBackend {

    /** Scrolls the voucher list to the row at the position (each row is as high as its image). */
    private static void scrollTo(MainActivity activity, int position) throws InterruptedException {
        // scrollToPosition only requests a layout; the wait idles the main looper until the row
        // has a view holder, so text lookups that follow can see it.
        RecyclerView list = activity.findViewById(R.id.voucher_module_list_view);
        list.scrollToPosition(position);
        // The result of waitFor is ignored, so a row that never binds within 10 s shows up as a
        // failed assertion in the caller.
        TestHost.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
    }

    private static boolean devalued(MainActivity activity, String title) {
        // A null overlay means the row is not on screen, which counts as not devalued.
        View overlay = AudioTest.inRow(activity, title, R.id.voucher_devalued_screen);
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    /** Pulls the voucher list down, as a finger does: the layout calls its refresh listener. */
    private static void pull(MainActivity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.ptr_layout);
        // mListener is private; setRefreshing(true) alone does not call it, so pull calls
        // onRefresh itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void theListShowsTheCachedThenTheDownloadedVouchersAndADevaluedVoucherStaysDevalued() throws Exception {
        // Stored before launch, so the list first finds this single cached voucher.
        TestHost.cache("module-voucher", "[{\"uuid\": \"voucher-kaffee\", \"title\": \"Gratis Kaffee\"}]");
        MainActivity activity = TestHost.launch();

        // Set before the module opens, so its download stays pending while the cached row is
        // checked.
        backend.hold = new CountDownLatch(1);
        TestHost.openFromMore(activity, "Gutscheine");
        scrollTo(activity, 1);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Gratis Kaffee")));
        backend.hold.countDown();
        RecyclerView list = activity.findViewById(R.id.voucher_module_list_view);
        // Three rows appear only after the held download is released and its answer replaces the
        // cached list.
        assertTrue(TestHost.waitFor(() -> list.getAdapter().getItemCount() == 3));
        scrollTo(activity, 2);
        assertTrue(TestHost.texts(activity).contains("Freier Eintritt"));
        assertTrue(TestHost.texts(activity).contains("Gültig: bis 30.06.30"));

        // pulled down, the list is downloaded again: the spinner turns while the stand-in answers
        SwipeRefreshLayout layout = activity.findViewById(R.id.ptr_layout);
        backend.hold = new CountDownLatch(1);
        pull(activity);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isRefreshing());
        backend.hold.countDown();
        assertTrue(TestHost.waitFor(() -> !layout.isRefreshing()));

        scrollTo(activity, 2);
        assertTrue(TestHost.tap(activity, "Freier Eintritt"));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Einmal freier Eintritt ins Stadtmuseum.")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voucher_image_view).getVisibility());
        // tapped by mistake: cancelled, the voucher stays valid
        assertTrue(TestHost.tap(activity, "Gutschein entwerten"));
        // Cancelling the confirmation leaves the voucher out of VoucherPrefs and the button in
        // place.
        assertTrue(TestHost.tap(activity, "Abbrechen"));
        assertFalse(TestHost.texts(activity).contains("Entwertet"));
        assertFalse(VoucherPrefs.isDevalued("voucher-eintritt"));

        assertTrue(TestHost.tap(activity, "Gutschein entwerten"));
        // Confirming stores the voucher as devalued and swaps the button for the Entwertet mark.
        assertTrue(TestHost.tap(activity, "Entwerten"));
        List<String> detail = TestHost.texts(activity);
        assertTrue(detail.contains("Entwertet"));
        assertFalse(detail.contains("Gutschein entwerten"));
        assertTrue(VoucherPrefs.isDevalued("voucher-eintritt"));

        // back in the list, shown anew from the cache once the download finds it fresh
        activity.onBackPressed();
        // After the back press the list downloads again; the wait for the spinner to stop comes
        // before the overlays are checked.
        assertTrue(TestHost.waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.ptr_layout)).isRefreshing()));
        scrollTo(activity, 2);
        assertTrue(TestHost.waitFor(() -> devalued(activity, "Freier Eintritt")));
        scrollTo(activity, 1);
        assertFalse(devalued(activity, "Gratis Kaffee"));
        scrollTo(activity, 2);
        assertTrue(TestHost.tap(activity, "Freier Eintritt"));
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Einmal freier Eintritt ins Stadtmuseum.")));
        assertTrue(TestHost.texts(activity).contains("Entwertet"));
        assertFalse(TestHost.texts(activity).contains("Gutschein entwerten"));
    }

    @Test
    public void aHeaderImageWithoutASourceAddsNoHeaderRow() throws Exception {
        TestHost.cache("module-voucher", "[{\"uuid\": \"voucher-kaffee\", \"title\": \"Gratis Kaffee\"}]");
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        // a text in place of the image object, and an image object without a src
        for (String headerImage : new String[] {"\"voucher-header\"", "{}"}) {
            // Neither header_image value has a usable src, so the list holds only the one cached
            // voucher.
            JSONObject item = new JSONObject("{\"uuid\": \"module-voucher\", \"meta\": {\"header_image\": " + headerImage + "}}");
            // Each pass adds a fragment to the back stack; TestHost.shown returns the one now in
            // the container.
            activity.showFragment(VoucherListFragment.newInstance("Gutscheine", item), FragmentMode.REPLACE_WITH_BACKSTACK);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = TestHost.shown(activity).getView().findViewById(R.id.voucher_module_list_view);
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }
}
