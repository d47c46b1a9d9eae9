/*
 * A Button subclass whose setTitleText sets the shown text; ApptitanButtonRaised builds on it.
 */
package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's standard button.
 */
public class ApptitanButton extends Button {

    public ApptitanButton(Context context) {
        super(context);
    }

    public ApptitanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the button's text to the given title.
     */
    public void setTitleText(String title) {
        setText(title);
    }
}
