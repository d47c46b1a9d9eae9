package de.milerex.apps.zix0e9.modules.form.viewholders;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.modules.form.adapter.FormAdapter;
import de.milerex.apps.zix0e9.modules.form.fragment.FormFragment;
import de.milerex.apps.zix0e9.modules.form.model.FormItem;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

import java.io.File;

/**
 * Form row of type "media": the user takes a photo or picks one from the gallery, and the row
 * shows it. The file arrives through FormFragment (its selected file, set by this row for the
 * camera and by FormFragment.onActivityResult for the gallery); the next bind of the item that
 * asked for it moves it into the FormItem.
 */
public class MediaViewHolder extends RecyclerView.ViewHolder {

    /**
     * Request codes: the gallery pick (22222) and the permissions camera (3) and storage (4) are
     * the ones FormFragment handles; the camera result only needs FormFragment's adapter refresh.
     */
    private static final int REQUEST_CAMERA = 11111;
    private static final int REQUEST_GALLERY = 22222;
    private static final int PERMISSION_CAMERA = 3;
    private static final int PERMISSION_STORAGE = 4;

    /**
     * The item that asked for an image last; static because FormFragment's selected file is too.
     */
    private static FormItem requestingItem;

    private ApptitanTextView labelView;
    private ImageView previewView;
    private ApptitanButtonFlat mediaButton;

    private FormItem item;
    private FormFragment form;

    public MediaViewHolder(LinearLayout layout) {
        super(layout);
        labelView = (ApptitanTextView) layout.findViewById(R.id.module_form_item_label);
        previewView = (ImageView) layout.findViewById(R.id.module_form_item_media_preview);
        mediaButton = (ApptitanButtonFlat) layout.findViewById(R.id.module_form_item_media_button);
        // showOptions uses the item and form of the latest bind, so bind must have run before a
        // tap.
        mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
    }

    public void bind(FormItem item, FormFragment form, FormAdapter adapter) {
        this.item = item;
        this.form = form;
        labelView.setText(item.isRequired() ? item.getLabel() + " *" : item.getLabel());

        // A file only counts once it decodes as an image; a cancelled photo leaves an empty file.
        File selectedFile = form.getSelectedFile();
        // Compared by identity: only the same FormItem instance picks up the file. If the bind
        // finds no decodable file, the file stays pending in the form.
        if (item == requestingItem && selectedFile != null && decodePreview(selectedFile) != null) {
            item.setFile(selectedFile);
            // The path as value lets FormFragment.isValid() see a required image as filled in.
            item.setValue(selectedFile.getAbsolutePath());
            // Clearing both hands the file over only once; later binds read it from the item.
            form.setSelectedFile(null);
            requestingItem = null;
        }

        // Decoded again on every bind, on the thread that binds.
        Bitmap preview = item.getFile() != null ? decodePreview(item.getFile()) : null;
        if (preview != null) {
            previewView.setImageBitmap(preview);
            previewView.setVisibility(View.VISIBLE);
            mediaButton.setText(form.getString(R.string.form_module_change_image));
        } else {
            // Holders are recycled, so the bitmap is cleared or the previous item's image would
            // show.
            previewView.setImageBitmap(null);
            previewView.setVisibility(View.GONE);
            mediaButton.setText(form.getString(R.string.form_module_add_image));
        }
    }

    private void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(form.getActivity());
        builder.setTitle(item.getLabel())
                .setItems(R.array.form_module_media_image_options_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 is the camera and 1 the gallery, in the order of the array.
                        if (which == 0) {
                            takePhoto();
                        } else if (which == 1) {
                            pickImage();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_abort, null);
        builder.create().show();
    }

    private void takePhoto() {
        Activity activity = form.getActivity();

        // Once the permission is granted the user taps again; FormFragment reports a refusal.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Requested on the fragment, so the result goes to FormFragment with code 3.
            form.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, R.string.form_module_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }

        // The camera app writes into the app's cache through the FileProvider of the manifest.
        File file = new File(activity.getCacheDir(), "form_image_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the provider in the manifest, and its paths must cover the
        // cache folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "de.milerex.apps.zix0e9.provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Set before the camera starts, so the bind after the result finds the file and the item.
        requestingItem = item;
        form.setSelectedFile(file);
        form.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickImage() {
        Activity activity = form.getActivity();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            form.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        requestingItem = item;
        // Cleared so a file left from an earlier camera request is not taken for this pick.
        form.setSelectedFile(null);
        form.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Decodes the file scaled down to a width of less than 1200 pixels; null if it is no image.
     */
    private static Bitmap decodePreview(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are read, no pixels. For a non-image outWidth stays -1, the loop below
        // does not run, and the second decode returns null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = 1;
        // Doubles while the width is at least 1200. For a width of 4000: 4000 and 2000 double the
        // size, 1000 stops, so inSampleSize 4 and a 1000 pixel wide bitmap.
        while (options.outWidth / options.inSampleSize >= 1200) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
