/*
 * Builds the request body for submitting a form from its FormItem list and hands the body, the
 * route and the collected media files to the FileApiCall base. Each non-submit item is keyed by
 * its name, or by its lowercased label when the name is empty. Media items add their file,
 * checkboxes add a boolean and every other type adds its string value, all under "data" next to
 * the form id and the compression flag. The response callbacks only log.
 */
package de.milerex.apps.zix0e9.modules.form.request;

import android.content.Context;
import android.util.Log;

import de.milerex.apps.zix0e9.modules.form.model.FormItem;
import de.galdebex.android.lunamas.api.FileApiCall;
import de.galdebex.android.lunamas.response.Responses.ConnectionFailureResponse;
import de.galdebex.android.lunamas.response.Responses.ServerErrorResponse;
import de.galdebex.android.lunamas.response.Responses.SuccessResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmitRequest extends FileApiCall {
    private HashMap<String, File> attachments;

    private JSONObject body;
    private HashMap<String, File> files = new HashMap<>();

    private String path = "/api/v1.0/mobile/appadmin/form/Submit.json";

    private Context context;

    public FormSubmitRequest(ArrayList<FormItem> items, Context context, String formUuid, boolean attachmentCompression) {
        this.context = context;
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        attachments = new HashMap<>();

        try {
            json.put("id", formUuid);
            json.put("attachmentCompression", attachmentCompression);

            for (FormItem item : items) {
                if (!item.getType().equals("submit")) {
                    String key;
                    // optString gives an empty string for a missing name, so the label fallback
                    // covers that case too; two items with the same key overwrite each other, and
                    // the later one wins.
                    if (item.getName() != null && !item.getName().equals("")) {
                        key = item.getName();
                    } else {
                        key = item.getLabel().toLowerCase();
                    }
                    if (item.getType().equals("media")) {
                        // A media item without a file adds nothing to either the data or the file
                        // map.
                        if (item.getFile() != null) {
                            files.put(key, item.getFile());
                        }
                    }
                    else if (item.getType().equals("checkbox")) {
                        // Checkbox values other than "true" or "false", such as the default empty
                        // string, add no key.
                        if (item.getValue().equals("true")) {
                            data.put(key, true);
                        } else if (item.getValue().equals("false")) {
                            data.put(key, false);
                        }
                    } else {
                        data.put(key, item.getValue());
                    }
                }
            }

            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        body = json;
    }

    @Override
    public JSONObject getParams() {
        return body;
    }

    @Override
    public String getRoute() {
        return path;
    }

    @Override
    public void onSuccess(SuccessResponse response) {
        Log.d("FormSubmitRequest", "Success");
    }

    @Override
    public void onServerError(ServerErrorResponse response) {
        Log.d("FormSubmitRequest", "response: " + response.getMessage());
    }

    @Override
    public void onConnectionFailure(ConnectionFailureResponse response) {
        Log.d("FormSubmitRequest", "response: " + response.getMessage());
    }

    @Override
    public HashMap<String, File> getFiles() {
        // files is already set where it is declared, so this only covers it being null.
        if (files == null) {
            files = new HashMap<>();
        }

        return files;
    }
}
