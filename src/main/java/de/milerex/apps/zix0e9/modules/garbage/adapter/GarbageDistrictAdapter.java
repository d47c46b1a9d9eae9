/*
 * Shows a searchable list of district rows in a RecyclerView, and swaps in a single placeholder
 * row when a search finds nothing. The constructor keeps the caller's list as the bound list and
 * also takes a copy of the full set. The filter matches names against that copy on a worker
 * thread, and publishResults replaces the bound list on the UI thread before refreshing.
 * getItemViewType reads the placeholder flag so that onCreateViewHolder and onBindViewHolder pick
 * the message layout instead of a district row.
 */
package de.milerex.apps.zix0e9.modules.garbage.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.model.DistrictItem;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.DistrictViewHolder;
import de.milerex.apps.zix0e9.viewholder.EmptyViewHolder;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class GarbageDistrictAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private TitanApp app;
    /**
     * List the RecyclerView reads from. It starts as the caller's own list and later becomes
     * either the filter's result list or the placeholder list.
     */
    private List<DistrictItem> items;
    /**
     * Unfiltered copy taken once in the constructor. Every search starts from it, so shortening or
     * clearing the search string brings back rows that items no longer holds.
     */
    private ArrayList<DistrictItem> allItems;
    private ArrayList<DistrictItem> visibleItems;
    private Filter filter;

    public GarbageDistrictAdapter(List<DistrictItem> initialItems) {
        super();

        app = TitanApp.getInstance();
        items = initialItems;
        allItems = new ArrayList<>(initialItems);
        visibleItems = new ArrayList<>(initialItems);
        filter = new ItemFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 1 comes from getItemViewType for a placeholder item; any other type gets a district
        // row.
        if (viewType == 1) {
            LinearLayout itemRow = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_empty_view, parent, false);
            viewHolder = new EmptyViewHolder(itemRow);
        } else {
            LinearLayout itemRow = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_garbage_district, parent, false);
            viewHolder = new DistrictViewHolder(itemRow);

        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DistrictItem currentItem = items.get(position);

        if (holder instanceof DistrictViewHolder) {
            DistrictViewHolder districtHolder = (DistrictViewHolder) holder;
            districtHolder.bind(currentItem);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;

            // When the device is offline, the row shows the network message instead of the
            // placeholder's own text, which publishResults set to the empty-list title.
            if (!NetworkUtil.isNetworkAvailable(app)) {
                emptyHolder.setMessage(app.getString(R.string.network_unavailable_short));
            } else {
                emptyHolder.setMessage(currentItem.getName());
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // add a type for empty view
    @Override
    public int getItemViewType(int position) {
        // distinguish between normal row and empty row
        DistrictItem currentItem = items.get(position);

        // The placeholder flag maps to 1 and every real district maps to 0, matching the branches
        // in onCreateViewHolder.
        return currentItem.isEmpty() ? 1 : 0;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }


    /**
     * Filter class used for search capabilities
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Both the search string and each name are lowercased, so the match ignores case:
            // "nord" matches "Nordstadt".
            String searchstring = constraint.toString().toLowerCase();

            // An empty search returns a fresh copy of every item.
            if (searchstring.length()==0) {
                ArrayList<DistrictItem> originalList = new ArrayList<>(allItems);

                results.values = originalList;
                results.count = originalList.size();
            } else {
                // first reset the list to the original data in case the searchstring is shortened again
                ArrayList<DistrictItem> originalList = new ArrayList<>(allItems);
                ArrayList<DistrictItem> filteredList = new ArrayList<>();

                // iterate through all items to find matching elements
                for (DistrictItem item : originalList) {
                    // search by name only
                    String value = item.getName();
                    if (value != null && value.toLowerCase().contains(searchstring)) {
                        filteredList.add(item);
                    }

                    // These are set on each loop pass, so when there are no items at all the
                    // results keep a null value and a count of 0, which publishResults treats like
                    // no match.
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering has finished on a worker thread.
            visibleItems = (ArrayList<DistrictItem>)results.values;
            // Clears the current bound list in place. On the first run that is the list passed to
            // the constructor, but the full data survives in allItems.
            items.clear();

            // Any match makes the result list the bound list; otherwise the cleared list gets
            // exactly one placeholder row.
            if (visibleItems != null && visibleItems.size()>0) {
                items = visibleItems;
            } else {
                // add dummy "not found" message row
                DistrictItem dummyItem = new DistrictItem();
                dummyItem.setEmpty(true);
                dummyItem.setName(app.getString(R.string.apptitan_empty_list_title));

                items.add(dummyItem);
            }

            // The whole data set is reported as changed because both the row count and the row
            // types can change.
            notifyDataSetChanged();
        }
    }
}
