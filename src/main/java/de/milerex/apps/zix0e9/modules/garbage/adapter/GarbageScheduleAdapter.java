/*
 * Shows garbage collection dates as a RecyclerView list that mixes day header rows, pickup rows
 * and a message row, all held in one flat list of schedule items. getItemViewType derives each
 * row's type from the item's flags, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it.
 */
package de.milerex.apps.zix0e9.modules.garbage.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.ScheduleViewHolder;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.GarbageSectionViewHolder;
import de.milerex.apps.zix0e9.util.DateUtil;
import de.milerex.apps.zix0e9.viewholder.EmptyViewHolder;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.List;
import java.util.Locale;

public class GarbageScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TitanApp app;
    /**
     * Bound directly to the caller's list with no copy, so changes to that list only appear after
     * a RecyclerView notify call.
     */
    private List<ScheduleItem> items;

    public GarbageScheduleAdapter(List<ScheduleItem> initialItems) {
        super();

        app = TitanApp.getInstance();
        items = initialItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type numbers follow getItemViewType: 1 is the message row, 2 is a day header, and
        // anything else is a pickup row.
        if (viewType == 1) {
            LinearLayout itemRow = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_empty_view, parent, false);
            viewHolder = new EmptyViewHolder(itemRow);
        } else if (viewType == 2) {
            LinearLayout itemRow = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_garbage_section, parent, false);
            viewHolder = new GarbageSectionViewHolder(itemRow);
        } else {
            LinearLayout itemRow = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_garbage_schedule, parent, false);
            viewHolder = new ScheduleViewHolder(itemRow);

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleItem currentItem = items.get(position);

        if (holder instanceof ScheduleViewHolder) {
            ScheduleViewHolder scheduleHolder = (ScheduleViewHolder)holder;
            scheduleHolder.bind(currentItem);
        } else if (holder instanceof GarbageSectionViewHolder) {
            GarbageSectionViewHolder sectionHolder = (GarbageSectionViewHolder)holder;

            // The header's date string has to be in dd.MM.yyyy form to be read back for the
            // weekday. The title then reads as the weekday name, a colon and the same date string.
            String weekdayName = DateUtil.getWeekdayName(currentItem.getDate(), "dd.MM.yyyy", Locale.getDefault());
            String sectionTitle = weekdayName + ": " + currentItem.getDate();

            sectionHolder.bind(sectionTitle);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder)holder;

            // The message row says the network is down when the device is offline, and otherwise
            // shows the generic empty-list title.
            if (!NetworkUtil.isNetworkAvailable(app)) {
                emptyHolder.setMessage(app.getString(R.string.network_unavailable_short));
            } else {
                emptyHolder.setMessage(app.getString(R.string.apptitan_empty_list_title));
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
        int value = 0;

        // distinguish between regular, header and empty rows
        ScheduleItem currentItem = items.get(position);

        // The empty flag is checked first, so an item marked both empty and header becomes a
        // message row (type 1). Items with neither flag keep the default 0.
        if (currentItem.isEmpty()) {
            value = 1;
        } else if (currentItem.isHeader()) {
            value = 2;
        }

        return value;
    }
}
