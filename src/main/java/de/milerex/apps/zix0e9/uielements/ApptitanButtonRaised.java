package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import org.json.JSONObject;

/**
 * A raised button whose text colour a JSON style may set.
 */
public class ApptitanButtonRaised extends ApptitanButton {

    public ApptitanButtonRaised(Context context) {
        super(context);
    }

    public ApptitanButtonRaised(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null style leaves the button as it is.
     */
    public void applyStyle(JSONObject style) {
        if (style == null) {
            return;
        }
        // An absent "color" key leaves the text colour unchanged. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        String color = style.optString("color", null);
        if (color != null) {
            setTextColor(Color.parseColor(color));
        }
    }
}
