/*
 * Shows a form for composing a chat reply with an optional image attachment, and sends it as a
 * ReplyRequest. The arguments from newInstance are parsed in onCreate; onCreateView then reads the
 * "parameter" object, and populateForm sets labels, visibility and click listeners from it. The
 * fields formText, mediaFile and uuid are shared by the listeners, the activity-result handler and
 * the request. formText follows every edit, while mediaFile is set by the camera or gallery flow
 * and cleared by the media button. Capture and gallery picks each pass a runtime permission check
 * whose answer arrives in onRequestPermissionsResult, and onActivityResult re-encodes the chosen
 * image before it can be sent.
 */
package de.milerex.apps.zix0e9.modules.chat.form;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.chat.request.ReplyRequest;
import de.milerex.apps.zix0e9.sync.ConfigSyncHandler;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.galdebex.android.lunamas.response.Responses;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatNewMessageFragment extends Fragment {

    private ScrollView rootView;
    private TitanApp app;

    private ApptitanTextView headerTextView;
    private EditText messageField;
    private ImageView previewImageView;
    private ApptitanButtonFlat mediaButton;
    private ApptitanButtonFlat sendButton;
    private LinearLayout separator1;
    private LinearLayout separator2;

    /**
     * Parsed from the arguments in onCreate; stays null when the argument string fails to parse.
     */
    private JSONObject itemJson;
    /**
     * Null when itemJson has no object under "parameter"; populateForm then leaves every view at
     * its layout defaults and only dismisses the loading indicator.
     */
    private JSONObject formParameters;
    private String title;
    private String uuid;
    /**
     * Current message text, seeded from "default_form_text" and kept equal to the field by the
     * TextWatcher; the send handler reads it at click time.
     */
    private String formText;
    /**
     * The file to attach; null means no attachment. The media button uses this to choose between
     * opening the picker dialog and clearing the attachment.
     */
    private File mediaFile = null;

    /**
     * Static, so shared by all instances; launchCamera builds the capture file name from it, e.g.
     * 0 gives "0.jpg".
     */
    private static int imageCounter = 0;

    /**
     * The caller's JSON is serialised with toString and parsed back in onCreate, so the fragment
     * works on its own object, not the caller's.
     */
    public static ChatNewMessageFragment newInstance(String title, JSONObject jsonObject) {
        ChatNewMessageFragment fragment = new ChatNewMessageFragment();
        Bundle args = new Bundle();
        // The keys "fragTitle" and "itemJsonObject" must match the ones read back in onCreate.
        // The JSON travels as a string because a Bundle cannot hold a JSONObject directly.
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", jsonObject.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, itemJson and title stay null.
        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");

            try {
                itemJson = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            title = getArguments().getString("fragTitle");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root must be a ScrollView, or this cast throws ClassCastException.
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_module_chat_new_message, container, false);

        app = TitanApp.getInstance();

        // The indicator shown here is hidden again at the end of populateForm, which runs
        // synchronously right after. itemJson must not be null at this point, which means the JSON
        // arguments must have parsed in onCreate.
        LoadingIndicator.show(getActivity());

        // optJSONObject returns null when the key is missing or not an object, which populateForm
        // checks before touching any parameter.
        this.formParameters = itemJson.optJSONObject("parameter");

        findViews();
        populateForm();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is a MainActivity; the title from the "fragTitle" argument is set again
        // each time the fragment resumes.
        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setTitle(this.title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void findViews() {
        this.headerTextView = (ApptitanTextView) rootView.findViewById(R.id.chat_module_form_header_text_view);
        this.messageField = (EditText) rootView.findViewById(R.id.chat_module_form_field);
        this.previewImageView = (ImageView) rootView.findViewById(R.id.chat_module_preview_image_view);
        this.separator1 = (LinearLayout) rootView.findViewById(R.id.chat_seperator_1);
        this.separator2 = (LinearLayout) rootView.findViewById(R.id.chat_seperator_2);
        this.mediaButton = (ApptitanButtonFlat) rootView.findViewById(R.id.chat_module_image_button);
        this.sendButton = (ApptitanButtonFlat) rootView.findViewById(R.id.chat_module_send_form_button);

    }

    /**
     * Uses every view field, so findViews must have run first.
     */
    private void populateForm() {

        if (formParameters != null) {
            String headerText = formParameters.optString("extended_form_header_text");
            headerTextView.setString(headerText);

            // optBoolean yields false for a missing key, so the message field is shown unless the
            // flag is true.
            if (formParameters.optBoolean("extended_form_disable_message")) {
                messageField.setVisibility(View.GONE);
            } else {
                messageField.setVisibility(View.VISIBLE);
            }

            formText = formParameters.optString("default_form_text");

            // Anything isNotEmpty rejects becomes an empty string, so setSelection below puts the
            // cursor at the end of the text that was set, e.g. after "Hi" at position 2.
            if (!app.isNotEmpty(formText)) {
                formText = "";
            }

            messageField.setText(formText);
            messageField.requestFocus();
            messageField.setSelection(formText.length());
            // The send handler reads formText, not the EditText, so this listener is what carries
            // the typed text into the request.
            messageField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    formText = s.toString();
                }
            });

            // Both separators take the bar colour of the current theme.
            int themeColor = app.getThemeApplier().getBarColor();
            separator1.setBackgroundColor(themeColor);
            separator2.setBackgroundColor(themeColor);

            String mediaButtonText = formParameters.optString("media_button_text");

            if (!app.isNotEmpty(mediaButtonText)) {
                mediaButtonText = app.getResources().getString(R.string.chat_module_new_message_media_add_default_title);
            }

            mediaButton.setText(mediaButtonText);
            // Final so the click listener can restore this label after the attachment is removed.
            final String defaultMediaText = mediaButtonText;

            mediaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no attachment the click offers capture or gallery; with one it removes
                    // it, so the same button toggles between adding and removing.
                    if (mediaFile == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setTitle(title)
                                .setItems(R.array.form_module_media_image_options_array, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Positions follow the order of the string array resource;
                                        // any other index just closes the dialog.
                                        switch (which) {
                                            case 0: // Makes photo
                                                checkCameraPermissionAndCapture();
                                                break;
                                            case 1: // Load file from gallery
                                                checkStoragePermissionAndPick();
                                                break;
                                            default:
                                                dialog.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.previewscanner_alertdialog_scanitem_options_abort, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // Only the reference is dropped; the file on disk is left in place.
                        mediaFile = null;
                        mediaButton.setText(defaultMediaText);
                        previewImageView.setImageBitmap(null);
                    }


                }
            });

            String submitButtonText = formParameters.optString("submit_button_text");

            if (!app.isNotEmpty(submitButtonText)) {
                submitButtonText = app.getResources().getString(R.string.chat_module_new_message_send_default_title);
            }
            sendButton.setText(submitButtonText);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Offline, only a toast is shown and no request is queued.
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_unavailable_long), Toast.LENGTH_SHORT).show();
                    } else {
                        LoadingIndicator.show(getActivity(), null);
                        // uuid, formText and mediaFile are read from the fields when the button is
                        // clicked, so the uuid assigned further down is already in place by then.
                        ReplyRequest request = new ReplyRequest(app, uuid, formText, mediaFile, false) {
                            @Override
                            public void onSuccess(Responses.SuccessResponse response) {

                                Toast.makeText(ChatNewMessageFragment.this.getActivity(), app.getResources().getString(R.string.form_module_request_success), Toast.LENGTH_SHORT).show();
                                LoadingIndicator.dismiss();
                                // Returns to the previous screen once the reply is accepted.
                                ChatNewMessageFragment.this.getActivity().getSupportFragmentManager().popBackStackImmediate();

                            }

                            @Override
                            public void onServerError(Responses.ServerErrorResponse response) {
                                super.onServerError(response);

                                JSONObject jsonObject = response.getJson();

                                LoadingIndicator.dismiss();

                                try {
                                    // getString throws when "message" is absent, which lands in
                                    // the catch below; any other message gets no handling here
                                    // beyond super.onServerError.
                                    if (jsonObject.getString("message").equals("invalid device")) {
                                        // Re-syncs the configuration first, then sends the same
                                        // reply once more from the sync's success callback.
                                        app.getLunamas().getRequestQueue().add(new ConfigSyncHandler(app) {
                                            @Override
                                            public void onSuccess(Responses.SuccessResponse response) {
                                                super.onSuccess(response);

                                                // The retry overrides only onSuccess, so a second
                                                // failure does not start another sync.
                                                ReplyRequest request = new ReplyRequest(app, uuid, formText, mediaFile, false) {
                                                    @Override
                                                    public void onSuccess(Responses.SuccessResponse response) {

                                                        // app.getMainActivity() is used here instead of
                                                        // getActivity(), since by the time the sync callback runs
                                                        // the fragment may no longer be attached to an activity.
                                                        Toast.makeText(app.getMainActivity(), app.getResources().getString(R.string.form_module_request_success), Toast.LENGTH_SHORT).show();
                                                        LoadingIndicator.dismiss();
                                                        app.getMainActivity().getSupportFragmentManager().popBackStackImmediate();
                                                    }
                                                };
                                                // Queued only after the sync succeeds; sync errors
                                                // just dismiss the indicator.
                                                app.getLunamas().getRequestQueue().add(request);
                                            }

                                            @Override
                                            public void onServerError(Responses.ServerErrorResponse response) {
                                                super.onServerError(response);
                                                LoadingIndicator.dismiss();
                                            }

                                            @Override
                                            public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
                                                super.onConnectionFailure(response);
                                                LoadingIndicator.dismiss();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
                                super.onConnectionFailure(response);
                                LoadingIndicator.dismiss();
                            }
                        };
                        app.getLunamas().getRequestQueue().add(request);
                    }
                }
            });

            // The send listener registered above reads this field at click time, so assigning it
            // after the listener is created is enough.
            uuid = formParameters.optString("uuid");

            // Reset media preview
            mediaFile = null;
            previewImageView.setImageBitmap(null);

            // hide media button and imagepreview if no media is allowed
            if (formParameters.optBoolean("enable_media") == false) {
                // optBoolean gives false for a missing key, so the media controls are hidden
                // unless "enable_media" is present and true.
                mediaButton.setVisibility(View.GONE);
                previewImageView.setVisibility(View.GONE);
                separator2.setVisibility(View.GONE);
            }

        }

        // Runs whether or not formParameters was present, closing the indicator opened in
        // onCreateView.
        LoadingIndicator.dismiss();

    }

    // Launch the camera activity
    private void launchCamera() {
        // Some directory to store the captured image
        String directory = getActivity().getCacheDir() + "/appTITANImages/";
        new File(directory).mkdirs();
        // With imageCounter at 0 this yields <cache>/appTITANImages/0.jpg.
        String imagePath = directory + imageCounter + ".jpg";

        // Check whether the current device has a camera or not
        PackageManager pm = getActivity().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {


            File file = new File(imagePath);
            try {
                // createNewFile returns false without error when the file already exists, so an
                // earlier capture at the same path is handed to the camera again; only an
                // IOException aborts.
                file.createNewFile();
            } catch (IOException e) {
                return;
            }
            // The authority must match a FileProvider declared for the app, and the file must lie
            // under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getActivity(), "de.milerex.apps.zix0e9.provider", file);


            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // where to store the image
            // 33333 is the request code onActivityResult checks for a capture.
            startActivityForResult(takePictureIntent, 33333);

            // Set before the photo exists; onActivityResult decodes this file, or clears it if the
            // capture did not return RESULT_OK.
            mediaFile = file;

        } else {
            Toast.makeText(getActivity(), "This device does not have a camera.", Toast.LENGTH_SHORT).show();
        }
    }

    // Launch the image selection intent
    private void pickImage() {
        // 44444 is matched in onActivityResult; only RESULT_OK with that code counts as a gallery
        // pick.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 44444);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 44444 && resultCode == Activity.RESULT_OK) {
            // get the path to the selected image
            Uri uri = intent.getData();

            // Get the cursor
            String imagePath = "";
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Resolves the picked content URI to a file path through the DATA column; if the query
            // returns null, imagePath stays empty and mediaFile is unchanged.
            Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);

            if (cursor != null) {
                // Move to first row
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(columnIndex);
            }

            // An empty or null column value leaves mediaFile as it was.
            if (app.isNotEmpty(imagePath)) {
                mediaFile = new File(imagePath);
            }
        }

        // A cancelled capture drops the file set in launchCamera, which may still hold an
        // earlier photo.
        if (requestCode == 33333 && resultCode != Activity.RESULT_OK) {
            mediaFile = null;
        }

        // This runs for every activity result, not just the gallery one, so a camera result
        // (request code 33333) reaches this point through the mediaFile set in launchCamera. An
        // empty file decodes to null and the attachment is cleared.
        if (mediaFile != null) {

            Bitmap selectedImage = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());

            if (selectedImage != null) {
                try {
                    // Re-encodes the image at JPEG quality 50 into a copy in the app's cache
                    // folder, which is uploaded instead of the picked or captured file. The stream
                    // is opened here and not closed by this code.
                    mediaFile = new File(getActivity().getCacheDir(), "chat_media.jpg");
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 50, new FileOutputStream(mediaFile));
                    // The preview is forced to 300 by 300 pixels whatever the image's aspect
                    // ratio, while the saved copy keeps the full size.
                    previewImageView.setImageBitmap(Bitmap.createScaledBitmap(selectedImage, 300, 300, false));
                    // Relabels the button, whose next click removes the attachment.
                    mediaButton.setText(getActivity().getResources().getString(R.string.form_module_change_image));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // A file that does not decode as an image is not attached.
                mediaFile = null;
            }
        }
    }

    private void checkCameraPermissionAndCapture() {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            launchCamera();
        } else {
            int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // When shouldShowRequestPermissionRationale returns true, a toast explains the request that follows.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                // Request code 3 sends the answer to the camera branch of
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
            } else {
                launchCamera();
            }
        }

    }

    private void checkStoragePermissionAndPick() {
        if (Build.VERSION.SDK_INT < 23) {
            pickImage();
        } else {
            // The gallery path is gated on WRITE_EXTERNAL_STORAGE; request code 4 sends the answer
            // to the picker branch.
            int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            } else {
                pickImage();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is checked because each request asks for one permission; other
        // request codes are ignored.
        switch (requestCode) {
            case 3:
                // An empty array, which can happen when the request is interrupted, counts as
                // not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
