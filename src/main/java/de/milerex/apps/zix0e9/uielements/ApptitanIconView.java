/*
 * Sets a typeface loaded from the app's bundled font asset and centres the text, so a single
 * character shows as a centred icon glyph.
 */
package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows one glyph of the icon font as its text.
 */
public class ApptitanIconView extends TextView {

    public ApptitanIconView(Context context) {
        super(context);
        init(context);
    }

    public ApptitanIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this; the typeface is loaded from the assets again for each view.
     */
    private void init(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FontAwesome.otf"));
        setGravity(Gravity.CENTER);
    }
}
