/*
 * Feeds a RecyclerView with voucher rows and picks one of three row kinds per position: header
 * image, voucher or empty-state text. getItemViewType decides the kind from the list contents and
 * showHeader and returns it as a RowType ordinal. onCreateViewHolder maps that ordinal back to a
 * holder class, and onBindViewHolder binds by holder class. The header is itself a list entry at
 * position 0, and the empty state is an entry whose JSON is null.
 */
package de.milerex.apps.zix0e9.modules.voucher.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.voucher.model.Voucher;
import de.milerex.apps.zix0e9.modules.voucher.viewholders.HeaderImageViewholder;
import de.milerex.apps.zix0e9.modules.voucher.viewholders.VoucherViewholder;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

import java.util.List;

public class VoucherAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Voucher> vouchers;
    /**
     * When true, position 0 holds the header entry rather than a voucher.
     */
    private boolean showHeader;

    public VoucherAdapter(List<Voucher> voucherList, boolean showHeader) {
        vouchers = voucherList;
        this.showHeader = showHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout itemView = (LinearLayout) LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_module_voucher_list, parent, false);

        RecyclerView.ViewHolder vh;
        if(viewType == RowType.TYPE_HEADER.ordinal()) {
            LinearLayout headerView = (LinearLayout) LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.recycler_view_header_image, parent, false);
            vh = new HeaderImageViewholder(headerView);
        } else if(viewType == RowType.TYPE_EMPTY.ordinal()) {
            LinearLayout emptyView = (LinearLayout) LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.viewholder_titan_empty_view, parent, false);
            vh = new EmptyViewHolder(emptyView);
        } else {
            vh = new VoucherViewholder(itemView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get data from your vouchers at this position
        // - replace the contents of the view with that voucher
        if(holder instanceof VoucherViewholder) {
            VoucherViewholder voucherViewholder = (VoucherViewholder) holder;
            voucherViewholder.setItem(vouchers.get(position));
            voucherViewholder.bind();
        } else if(holder instanceof HeaderImageViewholder) {
            HeaderImageViewholder headerImageViewholder = (HeaderImageViewholder) holder;
            // The header also takes its data from the list entry at its position, i.e. entry 0.
            headerImageViewholder.setItem(vouchers.get(position));
            headerImageViewholder.bind();
        } else if(holder instanceof EmptyViewHolder) {
            // The empty holder needs no per-position data; its text color is set once in its
            // constructor.
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @Override
    public int getItemViewType(int position) {

        Voucher voucher = vouchers.get(position);

        // Size of the list when it holds only the placeholder: 1, or 2 when a header entry comes
        // first.
        int fittingListSize = 1;

        if(showHeader) {
            fittingListSize = 2;
        }

        // Ceck if there is a empty viewholder needed.
        if(voucher.getJson() == null && vouchers.size() == fittingListSize) {
            // Empty is checked before header. With showHeader true and entries [header,
            // placeholder], position 1 has null JSON and size 2, so it is empty, while position 0
            // falls through to header. A null-JSON entry in any longer list is treated as a normal
            // item.
            return RowType.TYPE_EMPTY.ordinal();
        } else if(isHeaderPosition(position)) {
            return RowType.TYPE_HEADER.ordinal();
        } else {
            return RowType.TYPE_ITEM.ordinal();
        }
    }

    private boolean isHeaderPosition(int position) {
        return showHeader && position == 0;
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView emptyView;

        public EmptyViewHolder(LinearLayout layout) {
            super(layout);

            emptyView = (ApptitanTextView) layout.findViewById(R.id.apptitan_empty_view);
            // The theme font color is read when the holder is created, so it follows the theme at
            // that moment.
            emptyView.setTextColor(TitanApp.getInstance().getThemeApplier().getFontColor());
        }
    }
}
