package de.milerex.apps.zix0e9.modules.form.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.modules.form.model.FormItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

/**
 * Form row of type "textfield": a label and a one-line text field. Every change of the text is
 * written into the bound FormItem's value.
 */
public class SingleLineTextViewHolder extends RecyclerView.ViewHolder {

    private ApptitanTextView labelView;
    protected EditText editText;

    private FormItem item;

    public SingleLineTextViewHolder(LinearLayout layout) {
        super(layout);
        labelView = (ApptitanTextView) layout.findViewById(R.id.module_form_item_label);
        editText = (EditText) layout.findViewById(R.id.module_form_item_edit_text);
        editText.setSingleLine(true);

        // One watcher per holder; it writes into whichever item was bound last.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The multi-line subclass changes the field before any item is bound.
                if (item != null) {
                    // toString takes a snapshot of the current text, so the item holds a String
                    // rather than the live Editable.
                    item.setValue(s.toString());
                }
            }
        });
    }

    public void bind(FormItem item) {
        // The item is assigned before setText runs because setText fires afterTextChanged. The
        // watcher then writes the item's own value back into that item, not into the item bound
        // before.
        this.item = item;
        // Required fields are marked with an asterisk.
        labelView.setText(item.isRequired() ? item.getLabel() + " *" : item.getLabel());
        editText.setText(item.getValue());
    }
}
