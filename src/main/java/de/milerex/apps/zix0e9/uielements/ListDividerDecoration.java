package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import de.milerex.apps.zix0e9.enums.RowType;

/**
 * Class to handle item separation.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    /**
     * Constructor
     *
     * @param context The current context
     */
    public ListDividerDecoration(Context context) {
        // This reads the theme's listDivider drawable. If the theme has none, divider can be null.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);

        // The TypedArray is recycled once the drawable is read. The divider keeps its own
        // reference.
        styledAttributes.recycle();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Only item and category rows get a divider; the row type is the one of the child's
            // own view holder, whatever position the list has scrolled to.
            int viewType = parent.getChildViewHolder(child).getItemViewType();
            if (viewType == RowType.TYPE_ITEM.ordinal() || viewType == RowType.TYPE_CATEGORY.ordinal()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider is drawn just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
