package de.milerex.apps.zix0e9.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import de.milerex.apps.zix0e9.TitanApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.robolectric.Robolectric;

/**
 * The device's part when a module takes a photo or picks an image: the camera app writes its photo
 * where the capture intent says, the gallery (MediaStore) hands out a content URI whose DATA
 * column is the image's path.
 */
public final class DeviceMedia {

    private DeviceMedia() {
    }

    /** The gallery's provider ("media"): every image URI resolves to the picked file. */
    public static class Gallery extends ContentProvider {
        /**
         * It is static because Robolectric creates the provider instance itself. It holds one pick
         * at a time and stays null until pick() sets it.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // This answers any URI and any projection with the same single row. DATA is the only
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user picks a small PNG of the colour in the gallery the pick intent opened. */
    public static void pick(Activity activity, Intent pick, int color) throws Exception {
        // The name carries the colour in hex. Color.BLUE (0xFF0000FF) gives
        // "gallery-ff0000ff.png", the file ChatTest reads back.
        File image = new File(TitanApp.getInstance().getFilesDir(), "gallery-" + Integer.toHexString(color) + ".png");
        try (OutputStream out = new FileOutputStream(image)) {
            bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picked = image;
        // This is registered under "media", the authority of the URI handed back. It must exist
        // before the result arrives, because the app queries it then.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** The camera app takes a photo of the colour into the place the capture intent names. */
    public static void takePhoto(Activity activity, Intent capture, int color) throws Exception {
        // The capture intent must carry EXTRA_OUTPUT. The result then comes back with no data, and
        // the photo exists only at that URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            bitmap(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static Bitmap bitmap(int color) {
        // A small 60 x 40 bitmap of a single colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
