package de.milerex.apps.zix0e9.modules.garbage.adapter2;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.viewholder.GarbageSectionViewHolder;
import de.milerex.apps.titan.modules.garbage.model.ReminderItem;
import de.milerex.apps.zix0e9.modules.garbage.reminder.overview.viewholder.ReminderHeaderViewHolder;
import de.milerex.apps.titan.modules.garbage.ui.ReminderViewHolder;
import de.milerex.apps.zix0e9.viewholder.EmptyViewHolder;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.List;

/**
 * Reminder list adapter. WARNING adapter does not ensure its items are valid and expects the
 * caller to ensure all items of the list are valid when changing list. This means:
 * <p/>
 * - List contains only valid objects -> compare for equality against the items to update
 * <p/>
 * - Add and remove without setting the backing list -> create temporal valid objects on the fly
 */
public class GarbageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Items are shared with the fragment, which builds and owns this list; inserts and removals
	 * here change that same list.
	 */
	private List<ReminderItem> items;
	private GarbageAdapter self = this;
	private TitanApp app = TitanApp.getInstance();

	public GarbageAdapter(List<ReminderItem> items) {

		this.items = items;
	}

	/**
	 * Returns the view and attaches it to the view holder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder viewHolder;

		// Types come from the flags checked in the type lookup below: 1 is the empty view, 2 a
		// district section, 3 the informational header, anything else a reminder row.
		if (viewType == 1) {

			LinearLayout root = (LinearLayout) LayoutInflater.from(parent
					.getContext()).inflate(
					R.layout.viewholder_empty_view, parent, false);
			viewHolder = new EmptyViewHolder(root);

		} else if (viewType == 2) {

			LinearLayout root = (LinearLayout) LayoutInflater.from(parent
					.getContext()).inflate(
					R.layout.viewholder_garbage_section, parent, false);
			viewHolder = new GarbageSectionViewHolder(root);

		} else if (viewType == 3) {

			LinearLayout root = (LinearLayout) LayoutInflater.from(parent
					.getContext()).inflate(
					R.layout.viewholder_garbage_reminder_header, parent, false);
			viewHolder = new ReminderHeaderViewHolder(root);

		} else {

			LinearLayout root = (LinearLayout) LayoutInflater.from(parent
					.getContext()).inflate(
					R.layout.viewholder_garbage_reminder, parent, false);
			viewHolder = new ReminderViewHolder(root);
		}

		return viewHolder;
	}

	/**
	 * Sets the data of the cell by setting the values to the attached view
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Every view type reads its item, so the list must have an entry at each bound position,
		// including the header and empty placeholder items.
		ReminderItem reminder = items.get(position);
		if (viewHolder instanceof ReminderViewHolder) {
			((ReminderViewHolder)viewHolder).bind(reminder, self);
		} else if (viewHolder instanceof GarbageSectionViewHolder) {
			GarbageSectionViewHolder sectionViewHolder = (GarbageSectionViewHolder) viewHolder;
			String text = app.getString(R.string.service_garbage_district) + ": " + reminder.getDistrictName();
			sectionViewHolder.bind(text);
		} else if (viewHolder instanceof EmptyViewHolder) {
			EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
			// The empty row shows a no-network message when offline, otherwise the empty-list
			// title, whatever text the item holds.
			if (!NetworkUtil.isNetworkAvailable(app)) {
				emptyViewHolder.setMessage(app.getString(R.string.network_unavailable_short));
			} else {
				emptyViewHolder.setMessage(app.getString(R.string.apptitan_empty_list_title));
			}
		}
	}

	/**
	 * Returns the size of cell array
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the type of view.
	 */
	@Override
	public int getItemViewType(int position) {
		ReminderItem reminder = items.get(position);

		// Flag order decides the type: an item with several flags set takes the first match, so
		// active wins over removed, and removed over added.
		if (reminder.getActive()) {
			return 1;
		} else if (reminder.getRemoved()) {
			return 2;
		} else if (reminder.getAdded()) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Adds an item to the list
	 * @param item
	 * @param position
	 */
	public void insertItem(ReminderItem item, int position) {
		items.add(position, item);

		// Full refresh rather than an insert notification, so every row is rebound after the
		// shift.
		notifyDataSetChanged();
	}

	/**
	 * Removes items from the adapter
	 *
	 * @param reminder item
	 * @return returns true if the header was removed
	 */
	public boolean removeItem(ReminderItem reminder) {
		boolean headerRemoved = true;

		int pos = items.indexOf(reminder);

		// Assumes the reminder sits below at least one item; if it is missing (index -1) or at
		// position 0, pos - 1 is out of range and get throws.
		ReminderItem topItem = items.get(pos - 1);
		ReminderItem bottomItem = null;

		if (pos + 1 < items.size()) {
			bottomItem = items.get(pos + 1);
		}

		int count = 1;

		// A section header left with no reminders beneath it, because the next item is another
		// section or the list ends, is removed together with the reminder.
		if (topItem.getRemoved() && (bottomItem == null || bottomItem.getRemoved())) {
			headerRemoved = true;
			count = 2;
			// The header goes first, so the reminder's index falls by one, yet pos still points at
			// the old position for the notification below.
			items.remove(topItem);
		} else {
			headerRemoved = false;
		}

		items.remove(reminder);

		if (count == 2) {
			// Two adjacent rows starting at the header's old position are reported removed; for
			// example header at 3 and reminder at 4 gives a removal of 2 rows from position 3.
			notifyItemRangeRemoved(pos - 1, count);
		} else {
			notifyItemRemoved(pos);
		}

		return headerRemoved;
	}

	/**
	 * Get index of item from list
	 * @param item
	 * @return
	 */
	public int indexOfItem(ReminderItem item) {
		return items.indexOf(item);
	}

	public ReminderItem getItem(int pos) {
		return items.get(pos);
	}
}
