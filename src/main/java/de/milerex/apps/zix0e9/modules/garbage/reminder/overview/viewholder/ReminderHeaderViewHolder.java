package de.milerex.apps.zix0e9.modules.garbage.reminder.overview.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;

/**
 * Informational header on top of the reminder list; its text comes from the layout, so it binds
 * no data.
 */
public class ReminderHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * The holder only calls super, so the row is shown exactly as it was inflated.
     */
    public ReminderHeaderViewHolder(LinearLayout item) {
        super(item);
    }
}
