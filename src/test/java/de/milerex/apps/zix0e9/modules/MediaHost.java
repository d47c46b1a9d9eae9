package de.milerex.apps.zix0e9.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.milerex.apps.zix0e9.TestHost;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import standin.backend.Backend;

/**
 * The host's part for the media modules' tests: a slow network, and finding and moving what the
 * screen shows.
 */
public final class MediaHost {

    private MediaHost() {
    }

    /** From now on the backend answers only after release(), as a slow network would. */
    public static void hold(Backend backend) {
        backend.hold = new CountDownLatch(1);
    }

    public static void release(Backend backend) {
        // The field is cleared before counting down, so answers requested afterwards are not held.
        // Calling this without hold() first fails on null.
        CountDownLatch hold = backend.hold;
        backend.hold = null;
        hold.countDown();
    }

    /** Scrolls the list to its last row, as a finger would, and lets it lay out. */
    public static void scrollToEnd(RecyclerView list) {
        // With an empty adapter this scrolls to position -1.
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
        // This is a 600 px drag straight down the middle. It starts at y 10, moves in ten steps of
        // 60 px, one every 20 ms, and lifts at y 610 after 240 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, 610, 0));
        // The listener is called only if the drag went far enough to start refreshing, as the end
        // of the animation would call it.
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
