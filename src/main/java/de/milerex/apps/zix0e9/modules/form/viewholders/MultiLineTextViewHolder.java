package de.milerex.apps.zix0e9.modules.form.viewholders;

import android.text.InputType;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Form row of type "textarea": like the one-line text field, with a field of several lines.
 */
public class MultiLineTextViewHolder extends SingleLineTextViewHolder {

    /**
     * setSingleLine(false) undoes the one-line mode set by the superclass constructor. Without it,
     * the field stays one row despite the multi-line input type.
     */
    public MultiLineTextViewHolder(LinearLayout layout) {
        super(layout);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setSingleLine(false);
        editText.setMinLines(4);
        editText.setGravity(Gravity.TOP | Gravity.START);
    }
}
