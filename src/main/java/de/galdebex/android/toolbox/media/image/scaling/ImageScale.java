package de.galdebex.android.toolbox.media.image.scaling;

/**
 * The size an image is requested in: the screen width, the full photo, a thumbnail, or an
 * external URL as it is.
 */
public enum ImageScale {
    SCALE_TO_WIDTH,
    SCALE_TO_FIT,
    THUMBNAIL,
    EXTERNAL
}
