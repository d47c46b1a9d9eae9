/*
 * Shows one upcoming garbage collection: its title, an optional district line and a bin icon
 * chosen by variant id. The constructor looks up the four views once. bind fills them from a
 * ScheduleItem whenever the holder is given a new item, so state left over from an earlier item
 * stays unless bind sets it again.
 */
package de.milerex.apps.zix0e9.modules.garbage.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

public class GarbageClearanceViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keeps the item most recently passed to bind.
     */
    private ScheduleItem item;

    // UI elements
    private ApptitanTextView title;
    private ApptitanTextView district;
    private ApptitanTextView date;
    private ImageView icon;

    // Helper
    private TitanApp app = TitanApp.getInstance();

    public GarbageClearanceViewHolder(LinearLayout v) {
        super(v);

        title = (ApptitanTextView) v.findViewById(R.id.item_garbage_next_clearance_title);
        district = (ApptitanTextView) v.findViewById(R.id.item_garbage_next_clearance_district_title);
        date = (ApptitanTextView) v.findViewById(R.id.item_garbage_next_clearance_date);
        icon = (ImageView) v.findViewById(R.id.item_garbage_next_clearance_icon);

    }

    /**
     * The district line shows only for an item that has a district.
     */
    public void bind(ScheduleItem item) {

        // Speichern des ScheduleItems
        this.item = item;

        // Title setzen
        this.title.setString(item.getTitle());

        // District gesetzt?
        this.district.setVisibility(View.VISIBLE);
        // The district view is made visible first because a reused holder may have hidden it for
        // an earlier item. The label is the service_garbage_district resource text, then ": ",
        // then the district value.
        if (app.isNotEmpty(item.getDistrict()))
            this.district.setString(app.getString(R.string.service_garbage_district) + ": " + item.getDistrict());
        else
            this.district.setVisibility(View.GONE);

        // Variant ids 1 to 5 each pick one drawable. Any other id sets no image, so the icon keeps
        // whatever it showed before.
        switch (item.getVariantId()) {
            // graue Tonne
            case 1:
                icon.setImageResource(R.drawable.ic_garbage_grey);
                break;
            // Braune Tonne
            case 2:
                icon.setImageResource(R.drawable.ic_garbage_brown);
                break;
            // Blaue Tonne
            case 3:
                icon.setImageResource(R.drawable.ic_garbage_blue);
                break;
            // Gelber Sack
            case 4:
                icon.setImageResource(R.drawable.ic_garbage_yellow);
                break;
            // Sperrmüll
            case 5:
                icon.setImageResource(R.drawable.ic_garbage_sperrmuell);
                break;
        }

    }
}
