/*
 * Turns an image identifier into a download URL by choosing a size name from the current display.
 * Width-scaled images get a width bucket, thumbnails get a density-based name, other scales get a
 * fixed photo size, and external URLs are left unchanged. Both size helpers read display metrics
 * through the main activity, so it must exist when they are called.
 */
package de.milerex.apps.zix0e9.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.util.FileUrlBuilder;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

public class ImageUrlHelper
{
    public static String resolveImageUrl(String identifier, ImageScale scale)
    {
        LunaMasConfig lmLib = TitanApp.getInstance().getLunamas();

        switch (scale)
        {
            case SCALE_TO_WIDTH:
                identifier = FileUrlBuilder.buildFileUrlWithName(lmLib, identifier, getWidthBucket());
                break;

            case SCALE_TO_FIT:
                identifier = FileUrlBuilder.buildFileUrlWithName(lmLib, identifier, "photo");
                break;

            case THUMBNAIL:
                identifier = FileUrlBuilder.buildFileUrlWithName(lmLib, identifier, getThumbnailSize());
                break;

            case EXTERNAL:
                // identifier is already the whole url
                break;

            default:
                identifier = FileUrlBuilder.buildFileUrlWithName(lmLib, identifier, "photo");
                break;
        }

        return identifier;
    }

    public static String getThumbnailSize()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        TitanApp.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only exact matches for low, medium and high density get their own names; any other
        // density, such as xhdpi or an in-between value, falls to the largest thumbnail.
        switch (metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                return "thumbnail_small";

            case DisplayMetrics.DENSITY_MEDIUM:
                return "thumbnail_medium";

            case DisplayMetrics.DENSITY_HIGH:
                return "thumbnail_large";

            default:
                return "thumbnail_x_large";
        }
    }

    public static String getWidthBucket()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        TitanApp.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth;
        int orientation = TitanApp.getInstance().getResources().getConfiguration().orientation;

        // In landscape the height is used instead, so the bucket follows the same physical side of
        // the screen in both orientations.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) screenWidth = metrics.widthPixels;
        else screenWidth = metrics.heightPixels;

        // Example: a width of 1080 fails the 320, 640 and 960 tests and returns w1280; anything
        // above 1920 is also capped at w1920.
        if(screenWidth <= 320) return "w320";
        if(screenWidth <= 640) return "w640";
        if(screenWidth <= 960) return "w960";
        if(screenWidth <= 1280) return "w1280";
        if(screenWidth <= 1600) return "w1600";
        if(screenWidth <= 1920) return "w1920";

        return "w1920";
    }
}
