/*
 * Wraps whatever adapter is set in a HeaderAdapter that puts header rows before the wrapped items.
 * Each header takes a whole grid row: its view fills the first column and invisible fillers fill
 * the rest. A position below headers × columns is a header cell; any later position is shifted
 * back by that count into the wrapped adapter. The header list is shared by the view and the
 * wrapper. Adding or removing a header after setAdapter refreshes the wrapper, and changes in the
 * wrapped adapter are forwarded through a registered observer.
 */
package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items: each header fills the first cell of its own row.
 * Headers are added before the adapter is set; positions count the header rows.
 */
public class ApptitanHeaderGridView extends GridView {

    /**
     * Headers in display order; the header at index i occupies grid row i.
     */
    private final List<Header> headers = new ArrayList<>();
    /**
     * Null until setAdapter gets a non-null adapter; header changes only refresh the grid while it
     * is set.
     */
    private HeaderAdapter wrapper;

    private static class Header {
        View view;
        Object data;
        boolean selectable;
    }

    public ApptitanHeaderGridView(Context context) {
        super(context);
    }

    public ApptitanHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getItem returns data for this header's first cell, and isSelectable decides whether that
     * cell is enabled. Adding the same view twice gives two rows.
     */
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        Header header = new Header();
        header.view = view;
        header.data = data;
        header.selectable = isSelectable;
        headers.add(header);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * Matches by identity, not equals, and removes only the first match; returns false and changes
     * nothing when no header has this view.
     */
    public boolean removeHeaderView(View view) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).view == view) {
                headers.remove(i);
                if (wrapper != null) {
                    wrapper.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter also drops the wrapper, so later header changes notify nothing.
        wrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(wrapper);
    }

    private int columns() {
        // Clamped to at least 1 so the division and modulo in the adapter never use a zero or
        // negative column count.
        return Math.max(1, getNumColumns());
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwarding onChanged makes the grid refresh when the wrapped data changes, not only
            // when headers do.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int headerCells() {
            // Example: 2 headers in a 3-column grid take 6 cells, positions 0 to 5.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // With 3 columns, position 3 gives header 1's data; positions 4 and 5 are fillers and
            // give null; position 7 gives wrapped item 1.
            if (position < headerCells()) {
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Every header and filler cell reports id -1.
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because fillers and non-selectable headers are disabled cells.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Fillers are never enabled; a header's own cell is enabled only if the header was
                // added as selectable.
                return position % columns() == 0 && headers.get(position / columns()).selectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps header and filler views out of the grid's recycling, so
            // they are never passed as convertView to the wrapped adapter.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                if (position % columns() == 0) {
                    // Returns the same header view object every time; it is never recreated.
                    return headers.get(position / columns()).view;
                }
                final View header = headers.get(position / columns()).view;
                // as tall as the header: the grid starts the next row below its row's last cell
                View filler = new View(parent.getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(header.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                };
                // INVISIBLE rather than GONE, so the filler still takes up its space in the row.
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
