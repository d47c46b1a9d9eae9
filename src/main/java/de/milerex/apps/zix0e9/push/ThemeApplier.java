/*
 * Holds theme colours read from a JSON config and applies them to the main activity. setConfig
 * stores the config, and apply parses the window, font, tab and background image sections, then
 * sets the window background, action bar colour and background image from whatever it found. The
 * getters report the parsed colours, each returning defaultColor for a colour that is missing or
 * could not be parsed.
 */
package de.milerex.apps.zix0e9.push;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import org.json.JSONObject;

public class ThemeApplier
{
    private Integer fontHighlight       = null;
    private Integer fontHighlightDark   = null;
    private Integer fontHighlightDim    = null;
    private Integer backgroundColor     = null;
    private Integer barColor            = null;
    private Integer fontColor           = null;
    private Integer fontHighlightRaw    = null;
    private Integer tabColor;
    /**
     * Set to black only inside apply, after the config check; before that it is 0, so getters
     * called earlier or with no config return 0.
     */
    private int                                  defaultColor;
    private JSONObject                           config;
    private MainActivity                         activity;
    /**
     * Read when the object is created; apply asks it for the current main activity on every call.
     */
    private TitanApp                             titanApp           = TitanApp.getInstance();


    public ThemeApplier()
    {
    }


    public boolean apply()
    {
        boolean success = false;

        activity = titanApp.getMainActivity();

        // Without setConfig, apply returns false and changes nothing on screen.
        if (this.config == null)
            return success;

        JSONObject window = this.config.optJSONObject("window");
        JSONObject font   = this.config.optJSONObject("font");
        JSONObject image  = this.config.optJSONObject("background_image");
        JSONObject tab    = this.config.optJSONObject("tab");

        this.defaultColor = Color.BLACK;


        // Fields are assigned only when their section is present, so a section missing from a
        // later config keeps the colour parsed by an earlier apply, and that colour is applied
        // again.
        if (tab != null)
        {
            tabColor = this.parseColorOrNull(tab.optString("highlightColor"));
        }

        if (window != null)
        {
            backgroundColor = this.parseColorOrNull(window.optString("backgroundColor"));
            barColor        = this.parseColorOrNull(window.optString("barColor"));

        }
        if (font != null)
        {
            fontHighlight       = this.parseColorOrNull( font.optString( "highlight" ) );
            // Both derived colours use the same 10% value drop, so they are equal; they stay null
            // if the highlight colour failed to parse.
            fontHighlightDark   = fontHighlight == null ? null : this.darken( fontHighlight, 10 );
            fontHighlightDim    = fontHighlight == null ? null : this.darken( fontHighlight, 10 );
            fontColor           = this.parseColorOrNull( font.optString( "color" ) );
            // Same source as fontHighlight, kept as its own field with its own getter.
            fontHighlightRaw    = this.parseColorOrNull( font.optString( "highlight" ) );
        }

        TitanImageView backgroundView = (TitanImageView) activity.findViewById(R.id.window_background_image_view);


        // The image is resolved with SCALE_TO_WIDTH and loaded only when a src key exists;
        // otherwise the view is made invisible, which keeps its layout space.
        if (image != null && image.has("src"))
        {
            backgroundView.setImageUrl(
                    ImageUrlHelper.resolveImageUrl(
                            image.optString("src"),
                            ImageScale.SCALE_TO_WIDTH
                    )
            )
                    .load();

            backgroundView.setVisibility(View.VISIBLE);
        }
        else
        {
            backgroundView.setVisibility(View.INVISIBLE);
        }


        if (backgroundColor != null)
        {
            activity.getWindow().getDecorView().setBackgroundColor(backgroundColor);
        }

        if (barColor != null)
        {
            getActionBar().setBackgroundDrawable(new ColorDrawable( barColor ));
        }

        // Reaching this point always counts as success; no step above reports failure.
        success = true;
        return success;
    }


    /**
     * Text that Color.parseColor rejects with either caught exception yields null instead of an
     * exception, letting the getters fall back to defaultColor.
     */
    public Integer parseColorOrNull( String color )
    {
        Integer n = null;

        try
        {
             n = Color.parseColor(color);
        }
        catch (IllegalArgumentException | StringIndexOutOfBoundsException e)
        {
        }

        return n;
    }


    public void setConfig( JSONObject config )
    {
        this.config = config;
    }


    private androidx.appcompat.app.ActionBar getActionBar()
    {
        return activity.getSupportActionBar();
    }


    private int darken( int color, int amount )
    {
        float[] hsv = new float[3];
        Color.colorToHSV( color, hsv );
        // amount is a percentage of the HSV value: darken(c, 10) lowers it by 0.1, for example
        // from 0.8 to 0.7, leaving hue and saturation unchanged.
        hsv[2] -= (float) (amount / 100.0);

        return Color.HSVToColor( hsv );
    }


    public int getTabColor()
    {
        return tabColor == null ? defaultColor : tabColor;
    }


    public int getFontHighlight()
    {
        return fontHighlight == null ? defaultColor : fontHighlight;
    }

    public int getFontHighlightDark()
    {
        return fontHighlightDark == null ? defaultColor : fontHighlightDark;
    }

    public int getFontHighlightDim()
    {
        return fontHighlightDim == null ? defaultColor : fontHighlightDim;
    }

    public int getBarColor()
    {
        return barColor == null ? defaultColor : barColor;
    }

    public int getFontColor()
    {
        return fontColor == null ? defaultColor : fontColor;
    }

    public int getFontHighlightRaw()
    {
        return fontHighlightRaw == null ? defaultColor : fontHighlightRaw;
    }
}
