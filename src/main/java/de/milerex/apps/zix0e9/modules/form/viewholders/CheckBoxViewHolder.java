package de.milerex.apps.zix0e9.modules.form.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.modules.form.model.FormItem;

/**
 * Form row of type "checkbox". The checked state goes into the bound FormItem, and its value
 * becomes "true" when checked and stays empty otherwise, so a required checkbox has to be ticked
 * to pass FormFragment.isValid() and FormSubmitRequest sends only ticked boxes.
 */
public class CheckBoxViewHolder extends RecyclerView.ViewHolder {

    private CheckBox checkBox;

    private FormItem item;

    public CheckBoxViewHolder(LinearLayout layout) {
        super(layout);
        checkBox = (CheckBox) layout.findViewById(R.id.module_form_item_checkbox);
        // Set once; it writes to whichever item is bound at the time.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
                item.setValue(isChecked ? "true" : "");
            }
        });
    }

    public void bind(FormItem item) {
        this.item = item;
        checkBox.setText(item.isRequired() ? item.getLabel() + " *" : item.getLabel());
        // setChecked fires the listener when the state changes, so the item must be assigned
        // first; the listener then writes the same state back into it.
        checkBox.setChecked(item.isChecked());
    }
}
