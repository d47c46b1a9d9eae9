/*
 * Draws a draggable handle and a text bubble beside a RecyclerView and keeps the handle in step
 * with the list. A touch at or right of the handle moves it, scrolls the list to the matching
 * share of its items and shows the bubble with text from the adapter, which must implement
 * FastScrollerAdapter. Lifting the finger fades the bubble out. ScrollListener moves the handle
 * when the list scrolls by other means.
 */
package de.milerex.apps.zix0e9.uielements.fastScroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.milerex.apps.zix0e9.R;

public class FastScroller extends LinearLayout {

    /**
     * Fade currently running on the bubble; the hide fade resets it to null when it ends or is
     * cancelled.
     */
    private ObjectAnimator fadeAnimator = null;

    private final ScrollListener scrollListener = new ScrollListener();
    private RecyclerView recyclerView;
    private TextView bubbleView;
    private View handleView;
    /**
     * Own height in pixels, taken from onSizeChanged; it stays 0 until the first layout.
     */
    private int viewHeight;

    public FastScroller(Context context) {
        super(context);

        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.recycler_view_fast_scroller, this, true);
        bubbleView = (TextView) findViewById(R.id.fastscroller_bubble);
        handleView = findViewById(R.id.fastscroller_handle);
        bubbleView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the handle are declined.
                if (event.getX() < handleView.getX()) {
                    return false;
                }
                // Cancelling first matters: a running hide fade's cancel callback marks the bubble
                // INVISIBLE, so the check below then shows it again.
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();
                }

                if (bubbleView.getVisibility() == INVISIBLE) {
                    showBubble();
                }

                // No break here: a down event falls through to the move handling, so the first
                // touch already places the handle and scrolls.
                handleView.setSelected(true);
            case MotionEvent.ACTION_MOVE:
                // The handle is moved before the list is scrolled, because the proportion below
                // reads the handle's new y.
                setPosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleView.setSelected(false);
                hideBubble();
                return true;
        }

        return super.onTouchEvent(event);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnScrollListener(scrollListener);
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {
            int itemCount = recyclerView.getAdapter().getItemCount();

            float proportion;
            // A handle pinned at the top gives the first item, and a handle within 5 px of the
            // bottom gives the last; otherwise the finger's share of the height is used. For
            // viewHeight 1000, y 250 and 40 items: 0.25 * 40 = 10; at proportion 1, 40 is clamped
            // to 39.
            if (handleView.getY() == 0) {
                proportion = 0f;
            } else if (handleView.getY() + handleView.getHeight() >= viewHeight - 5) {
                proportion = 1f;
            } else {
                proportion = y / (float) viewHeight;
            }

            int targetPos = clamp(0, itemCount - 1, (int) (proportion * (float) itemCount));
            recyclerView.scrollToPosition(targetPos);

            FastScrollerAdapter adapter = (FastScrollerAdapter) recyclerView.getAdapter();
            String bubbleText = adapter.getBubbleText(targetPos);
            bubbleView.setText(bubbleText);
        }
    }

    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private void setPosition(float y) {
        int bubbleHeight = bubbleView.getHeight();
        int handleHeight = handleView.getHeight();
        // The handle is centred on y and kept inside the view; with handleHeight 40 and y 300 its
        // top goes to 280. The bubble's bottom sits at the finger (bubbleHeight 60 gives 240) and
        // stops half a handle above the bottom.
        handleView.setY(clamp(0, viewHeight - handleHeight, (int) (y - handleHeight / 2)));
        bubbleView.setY(clamp(0, viewHeight - bubbleHeight - handleHeight / 2, (int) (y - bubbleHeight)));
    }

    private void showBubble() {
        AnimatorSet animatorSet = new AnimatorSet();

        bubbleView.setVisibility(VISIBLE);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        fadeAnimator = ObjectAnimator.ofFloat(bubbleView, "alpha", 0f, 1f).setDuration(100);
        fadeAnimator.start();
    }

    private void hideBubble() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        fadeAnimator = ObjectAnimator.ofFloat(bubbleView, "alpha", 1f, 0f).setDuration(100);
        // End and cancel both hide the bubble and clear the field, so the touch-down check sees
        // INVISIBLE and no stale animator.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubbleView.setVisibility(INVISIBLE);
                fadeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                bubbleView.setVisibility(INVISIBLE);
                fadeAnimator = null;
            }
        });

        fadeAnimator.start();
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // An empty list gives no first child; the handle then goes to the top.
            View firstVisibleView = recyclerView.getChildAt(0);
            int firstVisiblePosition = firstVisibleView == null ? 0 : recyclerView.getChildAdapterPosition(firstVisibleView);
            int visibleRange = recyclerView.getChildCount();
            int lastVisiblePosition = firstVisiblePosition + visibleRange;
            int itemCount = recyclerView.getAdapter().getItemCount();
            int position;
            // The handle goes to the top when the first item is visible, and to the last item when
            // first position plus child count equals itemCount - 1. Otherwise it goes to the first
            // visible item's share: 100 items with first visible 25 and viewHeight 1000 centre the
            // handle at 250.
            if (firstVisiblePosition == 0) {
                position = 0;
            } else if (lastVisiblePosition == itemCount - 1) {
                position = itemCount - 1;
            } else {
                position = firstVisiblePosition;
            }

            float proportion;
            if (position == 0) {
                proportion = 0f;
            } else {
                proportion = (float) position / (float) itemCount;
            }
            setPosition(proportion * (float) viewHeight);
        }
    }
}
