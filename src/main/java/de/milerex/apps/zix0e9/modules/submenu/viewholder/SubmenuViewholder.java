/*
 * Binds a ModuleInfo to a navigation list row by showing its title and an icon glyph, and opens
 * that module when the row is tapped. On a tap it asks the app's module factory for a fragment and
 * shows it in place of the current one, with a back-stack entry. onClick reads the item stored by
 * bind, so bind must run first.
 */
package de.milerex.apps.zix0e9.modules.submenu.viewholder;

import androidx.fragment.app.Fragment;
import android.view.View;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.uielements.ApptitanIconView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.BindableViewHolder;

public class SubmenuViewholder extends BindableViewHolder{

    ApptitanTextView titleView;
    ApptitanIconView iconView;


    /**
     * Both views are looked up once here, so each later bind only sets their content.
     */
    public SubmenuViewholder(View v) {
        super(v);
        titleView = (ApptitanTextView)v.findViewById(R.id.navigation_list_item_title);
        iconView = (ApptitanIconView)v.findViewById(R.id.navigation_list_item_icon_textview);
    }

    @Override
    public void bind(Object item){

        super.bind(item);

        ModuleInfo moduleInfo = (ModuleInfo)item;

        titleView.setString(moduleInfo.getTitle());

        // The icon is stored as a number; casting it to char makes a one-character string that the
        // icon view draws as a glyph.
        String iconText = Character.toString((char)moduleInfo.getIcon());
        iconView.setText(iconText);

    }

    @Override
    public void onClick(){

        TitanApp titanApp = TitanApp.getInstance();
        ModuleInfo moduleInfo = (ModuleInfo) this.item;

        // Entries without a module do nothing when tapped.
        if(moduleInfo.getModule() != null){

            Fragment fragment = titanApp.getModuleFactory().createFragment(moduleInfo);
            titanApp.getMainActivity().showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
        }
    }
}
