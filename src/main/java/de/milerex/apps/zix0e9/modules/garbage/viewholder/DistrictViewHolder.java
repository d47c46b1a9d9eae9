/*
 * Binds one DistrictItem to a list row and opens the detail screen for it when the row is tapped.
 * bind must run before a tap, since the click handler reads the district stored there. The row
 * shows a localized district label followed by the name, and hides the title if the name is empty.
 * A tap replaces the current fragment with the detail fragment, built from the name, id and
 * region, and keeps the old one on the back stack.
 */
package de.milerex.apps.zix0e9.modules.garbage.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.garbage.district.ui.GarbageDistrictDetailFragment;
import de.milerex.apps.zix0e9.modules.garbage.model.DistrictItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

public class DistrictViewHolder extends RecyclerView.ViewHolder
                                implements View.OnClickListener {

    private TitanApp app = TitanApp.getInstance();

    private DistrictItem district;
    private ApptitanTextView titleView;

    public DistrictViewHolder(LinearLayout linearLayout) {
        super(linearLayout);

        // Title view from the row layout, looked up once when the holder is created.
        titleView = (ApptitanTextView)linearLayout.findViewById(R.id.item_garbage_district_title);

        // The whole row reacts to taps, not just the title.
        linearLayout.setOnClickListener(this);
    }

    /**
     * Stores the item for onClick; a holder that is reused is rebound with a new item.
     */
    public void bind(DistrictItem district) {
        this.district = district;

        // Hide items without a name
        if (app.isNotEmpty(this.district.getName())) {
            // For example, with the name "Nord" the text becomes the service_garbage_district
            // string, a space, then "Nord".
            titleView.setString(app.getResources().getString(R.string.service_garbage_district) + " " + this.district.getName());
        } else {
            // A row without a name keeps its place in the list, but its title is hidden.
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the district from the latest bind call.
     */
    @Override
    public void onClick(View v) {

        // open district detail screen
        TitanApp.getInstance().getMainActivity().showFragment(GarbageDistrictDetailFragment.newInstance(this.district.getName(), this.district.getDistrictId(), this.district.getRegion()),
                FragmentMode.REPLACE_WITH_BACKSTACK);
    }
}
