/*
 * Lays out a garbage district in a RecyclerView with three kinds of row: the overview row with
 * buttons, next-clearance rows and date section headers. getItemViewType maps each item to a kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The overview
 * holder is remembered so that hideLoadingBar and setLoadingVisible can change its loading bar and
 * clearance container from outside; both do nothing until that holder exists. addItem appends rows
 * after construction.
 */
package de.milerex.apps.zix0e9.modules.garbage.adapter3;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.model.GarbageDistrictItem;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.GarbageButtonsViewHolder;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.GarbageClearanceViewHolder;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.GarbageSectionViewHolder;
import de.milerex.apps.zix0e9.util.DateUtil;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.List;
import java.util.Locale;

/**
 * @see GarbageButtonsViewHolder
 * @see GarbageClearanceViewHolder
 *
 *         ViewHolder types
 *         have to be set on GarbageDistrictItem.id
 */

public class GarbageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Assigned, not copied, so addItem appends to the caller's own list.
     */
    private List<GarbageDistrictItem> entries;
    /**
     * Replaced each time an overview-type holder is created.
     */
    private GarbageButtonsViewHolder overviewHolder;
    /**
     * When true, every bind hides the overview loading bar.
     */
    private boolean collapseOnBind;

    public GarbageAdapter(List<GarbageDistrictItem> items, boolean collapse)
    {
        this.entries = items;
        this.collapseOnBind = collapse;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 is a next-clearance row and type 2 a section header; every other value, including
        // the overview id 0, gets the overview layout.
        if (viewType == 1)
        {
            LinearLayout holder = (LinearLayout) LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.viewholder_garbage_next_clearance, parent, false);
            viewHolder = new GarbageClearanceViewHolder(holder);
        }
        else if (viewType == 2)
        {
            LinearLayout holder = (LinearLayout) LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.viewholder_garbage_section, parent, false);
            viewHolder = new GarbageSectionViewHolder(holder);
        }
        else
        {
            LinearLayout holder = (LinearLayout) LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.viewholder_garbage_overview, parent, false);
            overviewHolder = new GarbageButtonsViewHolder(holder);
            viewHolder = overviewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        GarbageDistrictItem item = entries.get(position);

        if (collapseOnBind)
        {
            hideLoadingBar();
        }

        if (holder instanceof GarbageButtonsViewHolder)
        {
            GarbageButtonsViewHolder h = (GarbageButtonsViewHolder) holder;
            h.item = item;

            // When offline, the clearance container and loading bar are hidden at once instead of
            // waiting for rows to be added.
            if (!NetworkUtil.isNetworkAvailable(TitanApp.getInstance()))
            {
                setLoadingVisible(false);
                hideLoadingBar();
            }
        }
        else if (holder instanceof GarbageClearanceViewHolder)
        {
            GarbageClearanceViewHolder h = (GarbageClearanceViewHolder) holder;
            h.bind(item.getSchedule());
        }
        else if (holder instanceof GarbageSectionViewHolder)
        {
            GarbageSectionViewHolder h = (GarbageSectionViewHolder) holder;
            // The date string is parsed with the pattern dd.MM.yyyy, so a header reads as the
            // weekday name, a colon and a space, then the date as given.
            String weekday = DateUtil.getWeekdayName(item.getSchedule().getDate(),"dd.MM.yyyy", Locale.getDefault());
            String fullString = weekday + ": " + item.getSchedule().getDate();
            h.bind(fullString);
        }

    }

    @Override
    public int getItemCount()
    {
        return this.entries.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        GarbageDistrictItem item = entries.get(position);

        // A header schedule overrides the item's id: an id-1 item whose schedule isHeader() gets
        // type 2 and is drawn as a section row.
        if (item.getSchedule() != null && item.getSchedule().isHeader())
        {
            return 2;
        }
        else
        {
            return item.getId();
        }
    }

    public void addItem(GarbageDistrictItem item)
    {
        // Each call shows the clearance container, hides the bar and rebinds every row through
        // notifyDataSetChanged, so adding n items costs n full rebinds.
        setLoadingVisible(true);
        hideLoadingBar();
        // Appends at the end, since getItemCount() is the current count.
        entries.add(getItemCount(), item);
        notifyDataSetChanged();
    }

    /**
     * Hides overviewHolder's loading bar.
     */
    public void hideLoadingBar()
    {
        if (overviewHolder != null)
        {
            if (overviewHolder.loadingBar != null)
            {
                overviewHolder.loadingBar.setVisibility(View.GONE);
            }
        }
    }

    public void setLoadingVisible(boolean visible)
    {
        // Does nothing while no overview holder or container exists, for example before the first
        // overview row has been created.
        if (overviewHolder != null && overviewHolder.clearanceContainer != null)
        {
            if (visible)
            {
                overviewHolder.clearanceContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                overviewHolder.clearanceContainer.setVisibility(View.GONE);
            }
        }
    }

}
