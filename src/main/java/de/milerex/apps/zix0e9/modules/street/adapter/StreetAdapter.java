/*
 * Drives a RecyclerView of streets with search filtering and fast-scroll bubble letters. The
 * constructor keeps the given list as the displayed list and makes two copies, one as the filter
 * source and one as the last filter result. A filter run compares the query, lowercased, with each
 * street's title and district title in allItems. publishResults then swaps in the matches, or a
 * single placeholder Street marked empty, and refreshes the view. getItemViewType sends
 * placeholder entries to EmptyViewHolder, which shows a no-network or empty-list message, and
 * sends all other entries to StreetViewHolder.
 */
package de.milerex.apps.zix0e9.modules.street.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.services.garbage.street.model.Street;
import de.milerex.apps.zix0e9.modules.services.garbage.street.viewholder.StreetViewHolder;
import de.milerex.apps.zix0e9.uielements.fastScroller.FastScrollerAdapter;
import de.milerex.apps.zix0e9.viewholder.EmptyViewHolder;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of {@link Street}
 */
public class StreetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable,FastScrollerAdapter {

    private TitanApp app = TitanApp.getInstance();

    /**
     * Displayed list; at first it is the caller's own list, later it is replaced by the filter
     * result.
     */
    private List<Street> items;
    /**
     * Fixed snapshot of the constructor input; every search starts from it and the bubble letters
     * read from it.
     */
    private ArrayList<Street> allItems;
    private ArrayList<Street> filteredItems;

    // Filtering
    private Filter filter;

    /**
     * The copies are made before any filtering, so clearing items later does not change the search
     * source.
     */
    public StreetAdapter(List<Street> items) {
        this.items = items;

        this.allItems = new ArrayList<>(items);
        this.filteredItems = new ArrayList<>(items);

        this.filter = new StreetFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder v;

        // Type 1 comes from getItemViewType for items marked empty.
        if (viewType == 1) { // dataset empty
            LinearLayout linearLayout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.viewholder_empty_view, parent, false);

            v = new EmptyViewHolder(linearLayout);
        } else { // dataset not empty
            LinearLayout linearLayout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.viewholder_garbage_street, parent, false);
            v = new StreetViewHolder(linearLayout);
        }

        return v;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the displayed list, so positions follow the current filter result.
        Street objStreet = this.items.get(position);

        if (holder instanceof StreetViewHolder) {
            ((StreetViewHolder) holder).bind(objStreet);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder empty = (EmptyViewHolder) holder;
            // A placeholder shows the short no-network text when the network is down, otherwise
            // the empty-list title.
            if (!NetworkUtil.isNetworkAvailable(this.app)) {
                empty.setMessage(this.app.getString(R.string.network_unavailable_short));
            } else {
                empty.setMessage(this.app.getString(R.string.apptitan_empty_list_title));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder items get type 1 and real streets get type 0.
        return this.items.get(position).isEmpty() ? 1 : 0;
    }

    @Override
    public Filter getFilter() {
        // The filter is already made in the constructor, so this branch only runs if the field is
        // later set to null.
        if (this.filter == null) {
            this.filter = new StreetFilter();
        }

        return this.filter;
    }

    /**
     * Filter every item in the list by title and district title
     */
    private class StreetFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            // Lowercasing both the query and the fields gives case-insensitive matching.
            String filterString = charSequence.toString().toLowerCase();

            // If the filter text is not provided, dont filter
            if (filterString.length() == 0) {
                // An empty query returns a copy of every street.
                ArrayList<Street> result = new ArrayList<>(allItems);

                // Submit results
                results.values = result;
                results.count = result.size();
            } else {
                ArrayList<Street> sourceList = new ArrayList<>(allItems);

                // Filter through all items
                ArrayList<Street> result = new ArrayList<>();
                // For example, the query "Main" becomes "main" and matches the title "Main Street"
                // or the district title "Mainz".
                for (Street street : sourceList) {

                    // Get title and district title to filter through...
                    String title = street.getTitle();
                    String district = street.getDistrictTitle();

                    // if at least one of them match the filter, apply this item to result
                    if ((title != null && title.toLowerCase().contains(filterString)) ||
                        (district != null && district.toLowerCase().contains(filterString))) {

                            result.add(street);
                    }

                    // submit result
                    results.values = result;
                    // Written inside the loop, so if allItems is empty, values stays null and
                    // publishResults shows the placeholder.
                    results.count = result.size();
                    }
            }

            return results;
        }

        /**
         * Runs on the main thread after performFiltering.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // update filtered items
            filteredItems = (ArrayList<Street>) filterResults.values;

            // Prepare street list display
            items.clear();
            // items was cleared just before; on the first call that is the list passed to the
            // constructor.
            if (filteredItems != null && filteredItems.size() > 0) {
                // The displayed list now points at the result list itself.
                items = filteredItems;
            } else {
                // No matches shows one entry marked empty, which the adapter binds through
                // EmptyViewHolder.
                Street empty = new Street();
                empty.setEmpty(true);
                empty.setTitle(app.getString(R.string.apptitan_empty_list_title));
                items.add(empty);
            }

            // The full list changes at once, so a full refresh is used.
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the first character of the title at pos in the unfiltered list and uppercases it, so
     * "berliner" gives "B".
     */
    @Override
    public String getBubbleText(int pos) {

        // get first char of the item from the unfiltered list
        String firstCharacter = allItems.get(pos).getTitle().substring(0,1);

        // return always a upper case letter
        return firstCharacter.toUpperCase();
    }
}
