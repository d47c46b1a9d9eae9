/*
 * Draws, on top of its tab children, a thin divider between neighbouring tabs and a bar along the
 * bottom of the selected tab. Colours come from a TabColorizer when one is set; otherwise they
 * come from colour arrays cycled by position, and setting either array drops the colorizer.
 * onTabSelected stores the position, marks only that child as selected, and redraws.
 */
package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside ApptitanTabbar: draws the indicator under the selected tab and the
 * dividers between tabs.
 */
class TabStrip extends LinearLayout {

    private final int indicatorThickness;
    private final int dividerThickness;
    private final Paint paint = new Paint();
    private ApptitanTabbar.TabColorizer customTabColorizer;
    private int[] indicatorColors = { Color.rgb(0, 120, 215) };
    private int[] dividerColors = { Color.argb(32, 0, 0, 0) };
    private int selectedPosition;

    TabStrip(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Example: density 2.0 gives a 6-pixel indicator and 2-pixel dividers. At density 0.75 the
        // divider cast gives 0, and the max keeps it at 1 pixel.
        indicatorThickness = (int) (3 * density);
        dividerThickness = Math.max(1, (int) density);
    }

    /**
     * Takes precedence over both colour arrays until either array setter is called.
     */
    void setCustomTabColorizer(ApptitanTabbar.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        customTabColorizer = null;
        dividerColors = colors;
        invalidate();
    }

    /**
     * Moves the indicator under the tab at position; the tab bar passes no offset other than 0.
     */
    void onTabSelected(int position, float offset) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    /**
     * Draws after the tabs, whose own backgrounds would otherwise cover the indicator and dividers.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        int count = getChildCount();
        // Stops one short of the last child: each tab except the last gets a divider at its right
        // edge, spanning the middle half of the height.
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            paint.setColor(dividerColor(i));
            canvas.drawRect(child.getRight(), height / 4, child.getRight() + dividerThickness, height * 3 / 4, paint);
        }
        // Skips the indicator when the stored position has no child, for example before any tabs
        // are added.
        if (selectedPosition >= 0 && selectedPosition < count) {
            View selected = getChildAt(selectedPosition);
            paint.setColor(indicatorColor(selectedPosition));
            canvas.drawRect(selected.getLeft(), height - indicatorThickness, selected.getRight(), height, paint);
        }
    }

    private int indicatorColor(int position) {
        // The arrays cycle: with two indicator colours, positions 0, 2 and 4 use the first and
        // positions 1 and 3 use the second.
        return customTabColorizer != null ? customTabColorizer.getIndicatorColor(position)
                : indicatorColors[position % indicatorColors.length];
    }

    private int dividerColor(int position) {
        return customTabColorizer != null ? customTabColorizer.getDividerColor(position)
                : dividerColors[position % dividerColors.length];
    }
}
