package de.milerex.apps.zix0e9.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import de.galdebex.android.lunamas.util.DiskCache;
import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.TitanApp;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

/**
 * The host's part for the media modules' tests: Fresco's image pipeline on the host JVM, the disk
 * cache an earlier download left, a slow network, and finding what the screen shows.
 */
public final class MediaHost {

    /** Every URL the image pipeline asked for, in order. */
    public static final List<String> imageRequests = Collections.synchronizedList(new ArrayList<>());

    private MediaHost() {
    }

    /**
     * Fresco as TitanApp sets it up, with two differences of the host: its native memory library
     * does not exist for the host JVM, so image bytes are kept in Java buffers; and the host has no
     * network but the loopback address, so a URL of an outside service is only recorded.
     */
    public static void frescoOnHost() {
        imageRequests.clear();
        Context app = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setNetworkFetcher(new HttpUrlConnectionNetworkFetcher() {
                    @Override
                    public void fetch(HttpUrlConnectionNetworkFetchState state, NetworkFetcher.Callback callback) {
                        imageRequests.add(state.getUri().toString());
                        if ("127.0.0.1".equals(state.getUri().getHost())) {
                            super.fetch(state, callback);
                        } else {
                            callback.onFailure(new IOException("no network on the host: " + state.getUri().getHost()));
                        }
                    }
                }).build());
    }

    /** The image requests for a stored file, by its uuid. */
    public static List<String> imageRequestsFor(String uuid) {
        List<String> found = new ArrayList<>();
        synchronized (imageRequests) {
            for (String url : imageRequests) {
                if (Uri.parse(url).getPath().startsWith("/fileproxy/" + uuid)) {
                    found.add(url);
                }
            }
        }
        return found;
    }

    /** Leaves the module's data in the disk cache, as an earlier download of it did. */
    public static void cache(String moduleUuid, String json) throws InterruptedException {
        TitanApp app = TitanApp.getInstance();
        DiskCache cache = DiskCache.getInstance(app.getLunamas(), app);
        cache.store(moduleUuid, "json", json.getBytes(StandardCharsets.UTF_8));
        TestHost.waitFor(() -> cache.exists2(moduleUuid, "json") && cache.getFile(moduleUuid, "json").length() > 0);
    }

    /** From now on the backend answers only after release(), as a slow network would. */
    public static void hold(Backend backend) {
        backend.hold = new CountDownLatch(1);
    }

    public static void release(Backend backend) {
        CountDownLatch hold = backend.hold;
        backend.hold = null;
        hold.countDown();
    }

    /** The fragment in the app's content container. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Scrolls the list to its last row, as a finger would, and lets it lay out. */
    public static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the list down from its top, as a finger does for pull to refresh. The layout's spinner
     * animation, whose end calls the layout's listener, runs on frames the host does not draw, so
     * the host ends it as the animation does.
     */
    public static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, 610, 0));
        if (layout.isRefreshing()) {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row (a child of the list) that shows the text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
