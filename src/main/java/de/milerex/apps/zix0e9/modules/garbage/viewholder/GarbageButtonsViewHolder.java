/*
 * Shows the row of street, district and reminder buttons in the garbage overview and turns a tap
 * on any of them into a screen change. The constructor finds the three button layouts and
 * registers this holder as the one click listener for all of them. onClick tells the buttons apart
 * by view id, builds the matching fragment from the title of the bound item, and asks the main
 * activity to replace the current screen while keeping a back-stack entry. The next-clearance
 * container and the loading bar are public fields, so code outside this holder can fill them and
 * toggle them.
 */
package de.milerex.apps.zix0e9.modules.garbage.viewholder;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.district.ui.GarbageDistrictListFragment;
import de.milerex.apps.zix0e9.modules.garbage.fragment.GarbageFragment;
import de.milerex.apps.zix0e9.modules.services.garbage.street.fragment.StreetListFragment;
import de.milerex.apps.zix0e9.modules.garbage.model.GarbageDistrictItem;
import de.milerex.apps.zix0e9.enums.FragmentMode;

public class GarbageButtonsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    // UI elements
    public LinearLayout clearanceContainer;
    public ProgressBar loadingBar;

    // Data
    public GarbageDistrictItem item;

    public GarbageButtonsViewHolder(LinearLayout v) {
        super(v);

        LinearLayout viewHolderGarbageStreetButton = (LinearLayout) v.findViewById(R.id.viewholder_garbage_street_button);
        LinearLayout viewHolderGarbageDistrictButton = (LinearLayout) v.findViewById(R.id.viewholder_garbage_district_button);
        LinearLayout viewHolderGarbageReminderButton = (LinearLayout) v.findViewById(R.id.viewholder_garbage_reminder_button);

        viewHolderGarbageStreetButton.setOnClickListener(this);
        viewHolderGarbageDistrictButton.setOnClickListener(this);
        viewHolderGarbageReminderButton.setOnClickListener(this);

        clearanceContainer = (LinearLayout) v.findViewById(R.id.viewholder_garbage_next_clearance_container);

        loadingBar = (ProgressBar) v.findViewById(R.id.garbage_overview_loading);


    }

    @Override
    public void onClick(View v) {

        // Stays null for any view id that none of the cases handle, so the check below skips
        // navigation for such a view instead of showing nothing.
        Fragment target = null;

        // The item field must be assigned before a button is tapped, because every case reads its
        // title to build the next fragment.
        switch (v.getId()) {
            case R.id.viewholder_garbage_street_button:
                target = StreetListFragment.newInstance(item.getTitle());
                break;
            case R.id.viewholder_garbage_district_button:
                target = GarbageDistrictListFragment.newInstance(item.getTitle());
                break;
            case R.id.viewholder_garbage_reminder_button:
                target = GarbageFragment.newInstance(item.getTitle());
                break;
        }

        // REPLACE_WITH_BACKSTACK lets the back button return to this overview from the street,
        // district or reminder screen.
        if (target != null)
            TitanApp.getInstance().getMainActivity().showFragment(target, FragmentMode.REPLACE_WITH_BACKSTACK);

    }
}
