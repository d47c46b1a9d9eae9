/*
 * Shows a section heading in the garbage list: it hides the title view when the given text is
 * empty, and it always sets the text and the theme's highlight font colour.
 */
package de.milerex.apps.zix0e9.modules.garbage.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;

public class GarbageSectionViewHolder extends RecyclerView.ViewHolder {

    private TextView sectionTitle;

    public GarbageSectionViewHolder(LinearLayout v) {
        super(v);

        sectionTitle = (TextView) v.findViewById(R.id.item_garbage_section_title);

    }

    /**
     * The text and the colour are applied even when the view has just been hidden.
     */
    public void bind(String title) {
        // Titel gesetzt?
        if (!TitanApp.getInstance().isNotEmpty(title))
            sectionTitle.setVisibility(View.GONE);

        sectionTitle.setText(title);
        sectionTitle.setTextColor(TitanApp.getInstance().getThemeApplier().getFontHighlight());
    }
}
