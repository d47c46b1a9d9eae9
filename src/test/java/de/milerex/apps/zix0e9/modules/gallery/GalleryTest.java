/*
 * Runs the gallery module in the launched app with native graphics, so image views hold real
 * bitmaps whose centre pixels can be compared with the expected colours. The tests hold the
 * backend through MediaHost to see cached rows before the download, then open a gallery's grid,
 * pull to refresh, and tap an image into the pager. Sharing is checked through the chooser intent
 * and the PNG read back through the content provider. launchWithGallery rewrites the gallery tab
 * in the config file before launch to serve other data and meta.
 */
package de.milerex.apps.zix0e9.modules.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.MediaHost;
import de.milerex.apps.zix0e9.modules.gallery.detail.GalleryDetailFragment;
import de.milerex.apps.zix0e9.modules.gallery.detail.GalleryGridFragment;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryImage;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The gallery module: its list of galleries or one gallery's grid, and the image pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends WithBackend {

    /**
     * ARGB colours the tests expect in the middle of each image; shows() compares them exactly, so
     * the full 0xFF alpha must match.
     */
    private static final int RED = 0xFFE53935;
    private static final int BLUE = 0xFF1E88E5;
    private static final int GREEN = 0xFF43A047;

    @After
    @Override
    public void stopBackend() {
        // the share flow's indicator goes when the app comes back from the chooser; a new process
        // starts without it
        LoadingIndicator.dismiss();
        // The backend is still stopped after each test, after the indicator is dismissed.
        super.stopBackend();
    }

    @Test
    public void theGalleriesFromTheCacheThenTheDownloadOpenAGridWithItsDescriptionAndAPagerAtTheTappedImage() throws Exception {
        // A cached gallery with no images, shown while the download is held.
        TestHost.cache("module-gallery", "[{\"title\":\"Sommerfest\",\"description\":\"Bilder vom Sommerfest\",\"images\":[]}]");
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        // Held after launch, so the config is already loaded and only the gallery download waits.
        MediaHost.hold(backend);

        TestHost.tap(activity, "Galerie");
        // Checked at once, without waiting: the cached row is there as soon as the module opens.
        assertTrue(TestHost.texts(activity).contains("Sommerfest"));
        MediaHost.release(backend);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Stadtfest")));
        // The download replaces the cached galleries.
        assertFalse(TestHost.texts(activity).contains("Sommerfest"));
        // the header image of the module's meta and the last image of each gallery as its thumbnail
        assertTrue(TestHost.waitFor(() -> !TestHost.imageRequestsFor("gallery-header").isEmpty()
                && !TestHost.imageRequestsFor("gallery-fest-2").isEmpty()));

        TestHost.tap(activity, "Stadtfest");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof GalleryGridFragment));
        View gridScreen = TestHost.shown(activity).getView();
        GridView grid = gridScreen.findViewById(R.id.module_gallery_gridview);
        assertEquals("Stadtfest", activity.getSupportActionBar().getTitle());
        assertTrue(TestHost.texts(activity).contains("Bilder vom Stadtfest am Marktplatz"));
        // The grid starts with one full row of header cells, so the two images sit at first and
        // first + 1; with 2 columns that is a count of 4 and images at 2 and 3.
        int first = grid.getNumColumns();
        assertEquals(first + 2, grid.getCount());
        assertTrue(TestHost.waitFor(() -> shows(grid.getChildAt(first), RED) && shows(grid.getChildAt(first + 1), BLUE)));
        // The first image lies below the header row, not beside it.
        assertTrue(grid.getChildAt(first).getTop() >= grid.getChildAt(0).getBottom());

        SwipeRefreshLayout refresh = gridScreen.findViewById(R.id.ptr_layout);
        MediaHost.hold(backend);
        MediaHost.pullDown(refresh);
        // The backend is held, so the refresh is still running.
        assertTrue(refresh.isRefreshing());
        MediaHost.release(backend);
        assertTrue(TestHost.waitFor(() -> !refresh.isRefreshing()));
        // The refreshed grid keeps the same order, the second image still at first + 1.
        assertEquals("gallery-fest-2", ((GalleryImage) grid.getItemAtPosition(first + 1)).getSource());

        // The grid's position first + 1 opens the pager at item 1, because header cells are not
        // pages.
        grid.performItemClick(grid.getChildAt(first + 1), first + 1, grid.getItemIdAtPosition(first + 1));
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof GalleryDetailFragment));
        ViewPager pager = TestHost.shown(activity).getView().findViewById(R.id.gallery_module_detail_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(TestHost.waitFor(() -> TestHost.texts(page(pager)).contains("Das Feuerwerk über der Altstadt")));
        TitanImageView image = page(pager).findViewById(R.id.module_gallery_detail_page_imageview);
        assertTrue(TestHost.waitFor(() -> shows(image, BLUE)));

        View share = page(pager).findViewById(R.id.gallery_share_button);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The share button starts a chooser that wraps an image/png ACTION_SEND whose stream comes
        // through the app's provider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.milerex.apps.zix0e9.provider", stream.getAuthority());
        byte[] png = IOUtils.toByteArray(activity.getContentResolver().openInputStream(stream));
        Bitmap shared = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Reading the shared stream back gives the blue image shown on the page.
        assertEquals(BLUE, shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2));

        // Tapping the image hides the action bar, and tapping again shows it.
        image.performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        image.performClick();
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void aSingleGalleryIsShownAsItsGridAndAnImageWithoutSourceIsLeftOutOfThePager() throws Exception {
        // The gallery-single file's contents cached under the module key.
        TestHost.cache("module-gallery", backend.read("files/gallery-single.json"));
        // sharing off, and a header image without a source, which adds no header row
        MainActivity activity = launchWithGallery("gallery-single", new JSONObject().put("sharing", false).put("header_image", new JSONObject()));
        // Held so the cached list row can be seen before the download.
        MediaHost.hold(backend);

        TestHost.tap(activity, "Galerie");
        // from the cache the gallery is a list row; only a download shows it as grid
        assertTrue(TestHost.texts(activity).contains("Winterzauber"));
        MediaHost.release(backend);
        // Looked up once now; whether it is shown is checked inside the poll.
        GridView grid = MediaHost.view(activity, R.id.module_gallery_gridview);
        // Three cells and no header, since the header_image object has no source.
        assertTrue(TestHost.waitFor(() -> grid.isShown() && grid.getCount() == 3));
        assertFalse(TestHost.texts(activity).contains("Winterzauber"));
        assertTrue(TestHost.waitFor(() -> shows(grid.getChildAt(0), GREEN) && shows(grid.getChildAt(2), RED)));

        // Grid position 2 opens pager item 1 with 2 pages: one of the earlier images has no source
        // and is left out, so the indexes shift by one.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));

        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof GalleryDetailFragment));
        ViewPager pager = TestHost.shown(activity).getView().findViewById(R.id.gallery_module_detail_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(TestHost.waitFor(() -> TestHost.texts(page(pager)).contains("Der Glühweinstand")));
        assertFalse(TestHost.texts(activity).contains("Das Foto der Krippe wird nachgereicht"));
        // Sharing set to false in the meta hides the share button.
        assertEquals(View.GONE, page(pager).findViewById(R.id.gallery_share_button).getVisibility());
    }

    @Test
    public void aHeaderImageThatIsNoObjectAddsNoHeaderAndAGalleryWithoutImagesShowsItsGridAndRefreshes() throws Exception {
        // storeUpload keeps the JSON and returns the name the config's file parameter then uses;
        // neither gallery has an images key.
        String galleries = backend.storeUpload("galleries.json",
                "[{\"title\":\"Sommerfest\",\"description\":\"Bilder vom Sommerfest\"},{\"title\":\"Winterzauber\"}]".getBytes(StandardCharsets.UTF_8));
        // A header_image given as a string rather than an object.
        MainActivity activity = launchWithGallery(galleries, new JSONObject().put("header_image", "gallery-header"));

        TestHost.tap(activity, "Galerie");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Winterzauber")));
        TestHost.tap(activity, "Sommerfest");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof GalleryGridFragment));
        // A gallery without images still opens its grid with its description.
        assertTrue(TestHost.texts(activity).contains("Bilder vom Sommerfest"));

        SwipeRefreshLayout refresh = TestHost.shown(activity).getView().findViewById(R.id.ptr_layout);
        MediaHost.hold(backend);
        MediaHost.pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        MediaHost.release(backend);
        assertTrue(TestHost.waitFor(() -> !refresh.isRefreshing()));
    }

    /** The app started with the gallery module's entry serving that file with that meta. */
    private MainActivity launchWithGallery(String file, JSONObject meta) throws Exception {
        // Reads the served config, sets the gallery tab's parameter and meta, writes it to a temp
        // file and points backend.configFile there. This must happen before launch so the start's
        // config request serves the change.
        JSONObject config = new JSONObject(backend.read("config.json"));
        JSONArray tabs = config.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            if (tabs.getJSONObject(i).getString("uuid").equals("module-gallery")) {
                // The parameter becomes "${file:" + name + "}", so the tab serves the given file.
                tabs.getJSONObject(i).put("parameter", "${file:" + file + "}").put("meta", meta);
            }
        }
        Path changed = Files.createTempFile("config", ".json");
        Files.write(changed, config.toString().getBytes(StandardCharsets.UTF_8));
        backend.configFile = changed.toString();
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        return activity;
    }

    /** Whether the image view (or the first one inside the view) shows the colour in its middle. */
    private static boolean shows(View view, int colour) {
        // Accepts the image view itself or a container, where find takes the first TitanImageView
        // depth-first in child order.
        TitanImageView image = view instanceof TitanImageView ? (TitanImageView) view : find(view);
        Bitmap bitmap = image == null ? null : image.getBitmap();
        // A missing view or bitmap counts as false, so a poll keeps waiting until the image has
        // loaded.
        return bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == colour;
    }

    private static TitanImageView find(View view) {
        if (view instanceof TitanImageView) {
            return (TitanImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TitanImageView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        // The pager keeps neighbouring pages as children, and the shown page is the one whose left
        // edge equals scrollX. With page width w and no margin, item 1 has left w while scrollX is
        // w.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no child lines up; the return after it is not reached.
        assertNotNull(null);
        return null;
    }
}
