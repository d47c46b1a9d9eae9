package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.milerex.apps.zix0e9.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class ApptitanTextView extends TextView {

    public ApptitanTextView(Context context) {
        super(context);
        setTextColor(Color.BLACK);
        setPaddingDp(10, 10, 10, 10);
    }

    public ApptitanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // TextView has applied the text color and padding the layout gives; only what the layout
        // leaves out gets the default: black text and a bottom padding of 5dp.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(Color.BLACK);
        }

        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingBottom") == null
                && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "padding") == null) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), dpToPx(5));
        }

        // With no textSize attribute, the dimen in px is divided by scaledDensity so that
        // setTextSize, which works in sp, gives back the same pixel size.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize") == null) {
            Resources r = context.getResources();
            float size = r.getDimension(R.dimen.general_textview_textsize);
            setTextSize(size / r.getDisplayMetrics().scaledDensity);
        }
    }

    /**
     * Helper function that converts a padding from values in DP to pixels.
     *
     * @param paddingLeft   The left padding value (in dip)
     * @param paddingTop    The top padding value (in dip)
     * @param paddingRight  The right padding value (in dip)
     * @param paddingBottom The bottom padding value (in dip)
     */
    void setPaddingDp(int paddingLeft, int paddingTop, int paddingRight,
                      int paddingBottom) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 10dp * 1.5 =
        // 15.0 + 0.5 = 15px.
        int px_left = (int) (paddingLeft * scale + 0.5f);
        int px_right = (int) (paddingRight * scale + 0.5f);
        int px_top = (int) (paddingTop * scale + 0.5f);
        int px_bottom = (int) (paddingBottom * scale + 0.5f);
        setPadding(px_left, px_top, px_right, px_bottom);
    }

    public void applyJsonStyle(JSONObject style) {
        // A missing color leaves the current text color. A malformed color string makes parseColor
        // throw. Padding keys that are absent reset that side to 0.
        String color = style.optString("color", null);
        int left = style.optInt("left", 0);
        int top = style.optInt("top", 0);
        int right = style.optInt("right", 0);
        int bottom = style.optInt("bottom", 0);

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
        return (int) (dp * scale + 0.5f);
    }

    public void setString(String str) {
        // Null, empty and the literal "null" hide the view. Its previous text is left as it was.
        if (str == null || str.equals("") || str.equals("null")) {
            this.setVisibility(View.GONE);
        } else {
            // HTML tags are stripped first, then doubled spaces are collapsed once and the edges
            // trimmed, and any remaining XML entities are unescaped last.
            Spanned sp = Html.fromHtml(str);
            str = sp.toString().replace("  ", " ");
            str = str.trim();
            str = StringEscapeUtils.unescapeXml(str);
            super.setText(str);
        }
    }
}
