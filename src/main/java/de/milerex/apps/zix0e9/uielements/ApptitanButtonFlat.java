package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A borderless button; when selected (as a filter) its text shows in the highlight colour.
 */
public class ApptitanButtonFlat extends Button {

    public ApptitanButtonFlat(Context context) {
        // Delegating here lets both constructors apply the borderless style and the text colours.
        this(context, null);
    }

    public ApptitanButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
        // The selected state is listed first because a ColorStateList uses the first state set
        // that matches. The empty set matches every state, so it must come last.
        setTextColor(new ColorStateList(
                new int[][] { { android.R.attr.state_selected }, {} },
                new int[] { Color.rgb(0, 120, 215), Color.DKGRAY }));
    }
}
