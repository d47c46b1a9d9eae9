package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.push.ThemeApplier;

import org.json.JSONObject;

/**
 * This class handles the themed text view.
 */
public class ThemedTextView extends TextView {

    /**
     * Constructor
     *
     * @param context The current context
     */
    public ThemedTextView(Context context) {
        super(context);
        setUpCustomAttributes(context);
    }

    /**
     * Sets the custom attributes and the corresponding values.
     *
     * @param context The current context
     */
    private void setUpCustomAttributes(Context context) {
        TitanApp titanApp = TitanApp.getInstance();
        ThemeApplier theme = titanApp.getThemeApplier();
        // Font color comes from the app theme at construction time. It does not update if the
        // theme changes later.
        this.setTextColor(theme.getFontColor());
        int padding = this.dpToPx(10);
        this.setPadding(padding, padding, padding, padding);
        // The dimen is already in pixels, so COMPLEX_UNIT_PX prevents it from being scaled a
        // second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen
                .abc_text_size_title_material));
    }

    /**
     * Applies a new style to the textview (by JSON style).
     *
     * @param style The JSON representation of the new style
     */
    public void applyJsonStyle(JSONObject style) {
        String color = style.optString("color", null);
        int left = style.optInt("left", 0);
        int top = style.optInt("top", 0);
        int right = style.optInt("right", 0);
        int bottom = style.optInt("bottom", 0);

        // A missing color keeps the themed font color. Padding sides that are absent reset to 0
        // instead of keeping the default 10dp.
        if (color != null) {
            this.setTextColor(Color.parseColor(color));
        }

        this.setPadding(this.dpToPx(left), this.dpToPx(top), this.dpToPx(right), this.dpToPx(bottom));
    }

    /**
     * Helper function that converts a padding from values in DP to pixels.
     *
     * @param dp The padding value (in dip)
     */
    private int dpToPx(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, for example 10dp at density 2.625 gives 26.25 + 0.5, which
        // is 26px.
        return (int) (dp * scale + 0.5f);
    }
}
