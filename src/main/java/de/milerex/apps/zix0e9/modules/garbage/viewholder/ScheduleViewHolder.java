/*
 * Binds one schedule entry to a list row, showing the variant title and a colored icon chosen by
 * the numeric variant id. The three child views are looked up once in the constructor and then
 * reused on each bind. Only ids 1 through 5 set an icon; for any other id the image view keeps
 * whatever it showed before.
 */
package de.milerex.apps.zix0e9.modules.garbage.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {

    private ScheduleItem schedule;
    private ApptitanTextView titleView;
    private ApptitanTextView dateView;
    private ImageView iconView;

    /**
     * The row layout must contain the title, date and icon ids, or these fields stay null.
     */
    public ScheduleViewHolder(LinearLayout linearLayout) {
        super(linearLayout);

        // The date view is looked up but is not written in bind.
        titleView = (ApptitanTextView)linearLayout.findViewById(R.id.item_garbage_district_schedule_title);
        dateView = (ApptitanTextView)linearLayout.findViewById(R.id.item_garbage_district_schedule_date);
        iconView = (ImageView)linearLayout.findViewById(R.id.item_garbage_district_schedule_icon);
    }

    /**
     * The item is kept in a field, and the title and icon are read from it.
     */
    public void bind(ScheduleItem schedule) {
        this.schedule = schedule;

        // Show the title of the variant
        titleView.setString(this.schedule.getTitle());

        // Pick the icon for the variant
        switch (this.schedule.getVariantId()) {
            // Ids 1 to 4 select grey, brown, blue and yellow icons and id 5 selects the sperrmuell
            // icon; for example, variantId 3 shows ic_garbage_blue.
            case 1:
                iconView.setImageResource(R.drawable.ic_garbage_grey);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_garbage_brown);
                break;
            case 3:
                iconView.setImageResource(R.drawable.ic_garbage_blue);
                break;
            case 4:
                iconView.setImageResource(R.drawable.ic_garbage_yellow);
                break;
            case 5:
                iconView.setImageResource(R.drawable.ic_garbage_sperrmuell);
                break;
        }
    }
}
