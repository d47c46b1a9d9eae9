/*
 * Binds one street row and opens the district detail screen when the row is tapped. The
 * constructor looks up both text views and registers the holder as the row's click listener. bind
 * keeps the street so the click handler can read its title, district id and module id.
 */
package de.milerex.apps.zix0e9.modules.services.garbage.street.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.garbage.district.ui.GarbageDistrictDetailFragment;
import de.milerex.apps.zix0e9.modules.services.garbage.street.model.Street;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

/**
 * View holder to list streets
 */
public class StreetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ApptitanTextView titleView;
    private ApptitanTextView districtView;
    private Street street;

    /**
     * Public constructor
     */
    public StreetViewHolder(LinearLayout v) {
        super(v);

        titleView = (ApptitanTextView) v.findViewById(R.id.item_garbage_street_title);
        districtView = (ApptitanTextView) v.findViewById(R.id.item_garbage_street_district_title);
        v.setOnClickListener(this);
    }

    /**
     * Must run before any click, since onClick reads the stored street; only the title text is
     * written here.
     */
    public void bind(Street street) {
        this.street = street;
        titleView.setString(street.getTitle());
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {

        TitanApp app = TitanApp.getInstance();
        // Replaces the current fragment and adds a back stack entry, so Back returns to the street
        // list.
        app.getMainActivity().showFragment(
                GarbageDistrictDetailFragment.newInstance(
                        street.getTitle(),
                        street.getDistrictId(),
                        street.getModuleId()),
                FragmentMode.REPLACE_WITH_BACKSTACK);
    }
}
