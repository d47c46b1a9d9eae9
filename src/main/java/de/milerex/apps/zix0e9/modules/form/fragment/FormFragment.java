/*
 * Shows a form module whose definition comes either inline from the item JSON's "parameter" object
 * or, without one, from the config file cache by item uuid. An inline definition is also written
 * to the disk cache under that uuid. loadItems turns the definition's "items" array into FormItem
 * rows plus a trailing submit row and hands them to a new FormAdapter. The static cachedItems list
 * keeps built rows across fragment instances, and newInstance clears it. A picked image's file is
 * kept in the static selectedFile. isValid reports whether every required non-submit field holds a
 * value.
 */
package de.milerex.apps.zix0e9.modules.form.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.form.adapter.FormAdapter;
import de.milerex.apps.zix0e9.modules.form.model.FormItem;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.util.DiskCache;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends Fragment {

    private TitanApp app;

    private RecyclerView recyclerView;
    private FormAdapter adapter;

    /**
     * Shared by all instances; it holds the rows built from JSON without the submit row, so its
     * size can be compared with the JSON item count.
     */
    public static ArrayList<FormItem> cachedItems;

    public ArrayList<FormItem> items;

    private String title;
    private JSONObject itemJson;

    public JSONObject parameter;
    public String uuid;
    public String formUuid;

    /**
     * Static, so a picked file outlives the fragment being recreated and is seen by every
     * instance.
     */
    private static File selectedFile;

    public static FormFragment newInstance(String title, JSONObject json) {
        FormFragment contentFragment = new FormFragment();

        // Cleared so the new form is built from its own JSON rather than from rows left by an
        // earlier form.
        cachedItems = null;

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // The JSON travels as a string in the Bundle; onCreate parses it back into itemJson.
        args.putString("itemJsonObject", json.toString());
        contentFragment.setArguments(args);

        return contentFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String json = getArguments().getString("itemJsonObject");

            try {
                itemJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            title = getArguments().getString("fragTitle");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_form, container, false);
        app = TitanApp.getInstance();

        // optString gives an empty string when "uuid" is absent, so uuid is never null after this
        // line.
        uuid = itemJson.optString("uuid");

        parameter = itemJson.optJSONObject("parameter");

        if (parameter != null) {
            // formUuid stays unset when the form comes from the config file cache.
            formUuid = parameter.optString("uuid");
        }

        setupRecyclerView(rootView);

        // Dismissed at the end of loadItems, or directly by loadCachedForm when nothing is cached.
        LoadingIndicator.show(app.getMainActivity());

        // load form items
        if (parameter == null) {
            // Without inline parameters the form is read from the config file cache by uuid; if
            // nothing is found, items stay unset and only the loading indicator is hidden.
            loadCachedForm();
        } else {
            DiskCache.getInstance(app.getLunamas(), getActivity()).store(uuid, "json", parameter.toString().getBytes());
            loadItems(parameter);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        // Cached items are reshown, with the submit row, only if their count equals the item count
        // in "parameter" (a form read from the config file cache has none); this throws if its
        // "items" array is missing.
        if (cachedItems != null && parameter != null && cachedItems.size() == itemJson.optJSONObject("parameter").optJSONArray("items").length()) {
            showItems(items);
        }
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.module_form_item_container);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
    }

    // load form items from parameter json in form module item
    public void loadItems(JSONObject parameter) {
        JSONArray jsonItems = parameter.optJSONArray("items");
        // A missing "items" array leaves this list empty, which leads to the empty-state row
        // below.
        items = new ArrayList<>();

        if (jsonItems != null) {
            // Rows are rebuilt when nothing is cached or the cached count differs from the JSON
            // count; otherwise the cached FormItems are reused along with their entered values.
            // Example: 3 JSON items and 3 cached gives reuse; 4 JSON items and 3 cached gives a
            // rebuild and a new cache.
            if (cachedItems == null || cachedItems.size() != jsonItems.length()) {
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject json = jsonItems.optJSONObject(i);
                    FormItem formItem = new FormItem(json);
                    items.add(formItem);
                }

                // The cache holds a copy without the submit row appended below, so its size stays
                // the JSON count.
                cachedItems = new ArrayList<>(items);
            } else {
                items = new ArrayList<>(cachedItems);
            }
        }

        if (items.size() == 0) {
            items.add(new FormItem(null)); // Empty state
        } else {
            // The label comes from the submit object's "title", or a fixed default when there is
            // no submit object; setType forces the "submit" type whatever the JSON says.
            JSONObject submit = parameter.optJSONObject("submit");

            FormItem submitItem = new FormItem(submit);
            submitItem.setLabel(submit != null ? submit.optString("title") : "Absenden");
            submitItem.setType("submit");
            items.add(submitItem);
        }

        showItems(items);
        LoadingIndicator.dismiss();
    }

    public boolean isValid() {
        boolean valid = true;
        for (FormItem item : items) {
            // Returns false at the first required, non-submit item whose value app.isNotEmpty
            // rejects.
            if (!item.getType().equals("submit") && item.isRequired() && !app.isNotEmpty(item.getValue())) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    private void loadCachedForm() {
        // load form from cache by uuid
        ConfigFileCache configFileCache = new ConfigFileCache();
        JSONObject itemJsonObject = configFileCache.readJsonObject(uuid);

        if (itemJsonObject != null) {
            loadItems(itemJsonObject);
        } else {
            // With no cached form, showItems is never called and the list gets no adapter.
            LoadingIndicator.dismiss();
        }
    }

    private void showItems(ArrayList<FormItem> items) {
        // A fresh adapter is built each time instead of notifying the old one, because the adapter
        // copies the list when it is constructed.
        adapter = new FormAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code with RESULT_OK updates the file, but the adapter is refreshed
        // after every result so rows redraw.
        if (requestCode == 22222 && resultCode == Activity.RESULT_OK) {
            String filePath = "";
            Uri uri = data.getData();

            // The content URI is turned into a filesystem path through the MediaStore DATA column.
            // If the query gives no cursor, the path stays empty and selectedFile keeps its old
            // value.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
            }

            if (app.isNotEmpty(filePath)) {
                selectedFile = new File(filePath);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both request codes show the same toast and differ only in which case matched.
            case 3:
                // Request codes 3 and 4 show the same toast when the first permission is denied or
                // the request was cancelled (empty results).
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(app.getMainActivity(), app.getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(app.getMainActivity(), app.getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
        }
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(File selectedFile) {
        // This writes the static field, so the choice is shared by every instance.
        FormFragment.selectedFile = selectedFile;
    }
}
