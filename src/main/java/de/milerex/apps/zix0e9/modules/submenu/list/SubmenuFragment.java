/*
 * Shows a vertical list of module entries taken either from the "children" array of a JSON item
 * or, for the more tab, from the app's list of more-tab modules. newInstance stores the JSON as a
 * string in the fragment arguments, and onCreate parses it back and picks the title. onCreateView
 * builds the RecyclerView and adapter, then calls loadHeaderImage before refreshList, because the
 * header flag it sets decides the list layout. The loading indicator shown at the start of
 * onCreateView is dismissed at the end of refreshList.
 */
package de.milerex.apps.zix0e9.modules.submenu.list;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.modules.submenu.viewholder.SubmenuViewholder;
import de.milerex.apps.zix0e9.uielements.ListDividerDecoration;
import de.milerex.apps.zix0e9.uielements.titanList.TitanAdapter;
import de.milerex.apps.zix0e9.uielements.titanList.TitanItem;
import de.milerex.apps.zix0e9.uielements.titanList.ViewTypeDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmenuFragment extends Fragment {

    private TitanApp app;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private TitanAdapter adapter;
    private List<TitanItem> items;

    private boolean moreTab;

    private boolean hasHeaderImage = false;

    private JSONObject json;
    private String title;

    /**
     * Packs the title, the JSON as text and the more-tab flag into the arguments bundle, since a
     * Bundle cannot hold a JSONObject; onCreate reads them back under the same three keys.
     */
    public static SubmenuFragment newInstance(String fragTitle, JSONObject itemJson, boolean moreTab) {
        SubmenuFragment f = new SubmenuFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("itemJsonObject", itemJson.toString());
        args.putBoolean("isMoreTab", moreTab);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                // On a parse error the exception is only printed and json keeps its previous
                // value, which is null on a fresh instance.
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moreTab = getArguments().getBoolean("isMoreTab");
            title = this.getArguments().getString("fragTitle");

            // The more tab ignores the passed title and always uses the string resource.
            if (moreTab) title = getActivity().getResources().getString(R.string.tab_more_title);
        }

        items = new ArrayList<>();

        // Keeps this instance and its parsed fields across configuration changes instead of
        // recreating it from the arguments.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_module_submenu, container, false);
        app = TitanApp.getInstance();

        // start loading indicator
        LoadingIndicator.show(app.getMainActivity());

        recyclerView = (RecyclerView) v.findViewById(R.id.sub_module_list_view);

        // create layoutmanager and set list layout vertical
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // list views with fixed size
        recyclerView.setHasFixedSize(true);

        // set dividers of listview
        ListDividerDecoration divider = new ListDividerDecoration(getActivity());
        recyclerView.addItemDecoration(divider);

        adapter = new TitanAdapter();
        // One view type with id 1; buildItems creates every module TitanItem with that same id, so
        // the two values must match.
        adapter.setViewTypes(new ViewTypeDescriptor[]{
                new ViewTypeDescriptor(SubmenuViewholder.class, R.layout.viewholder_submenu_list, 1),
        });

        // Must run before refreshList, which reads hasHeaderImage to decide whether to insert the
        // header slot.
        loadHeaderImage();
        refreshList();


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity)getActivity();
        // Reapplied on every resume, so coming back through the back stack restores this
        // fragment's title in the action bar.
        activity.getSupportActionBar().setTitle(title);
    }

    private void loadHeaderImage() {
        hasHeaderImage = false;
        String headerImage = null;
        JSONObject meta = json.optJSONObject("meta");
        if (meta != null) {
            // Only a "header_image" object counts; optString never returns null, so an object
            // with no "src" still sets hasHeaderImage with an empty string.
            if (meta.optJSONObject("header_image") != null) {
                headerImage = meta.optJSONObject("header_image").optString("src");
                if (headerImage != null) hasHeaderImage = true;
            }
        }
        adapter.setHeaderImage(headerImage);
    }

    /**
     * Rebuilds items from scratch on each call. Each element of "children" becomes a ModuleInfo
     * whose type is parsed from that element's "type" string; the more tab takes the app's module
     * list instead.
     */
    private void buildItems() {
        List<ModuleInfo> moduleInfoList = new ArrayList<>();
        if (!moreTab) {
            JSONArray models = json.optJSONArray("children");

            if (models != null) {
                for (int i = 0; i < models.length(); i++) {
                    JSONObject item = models.optJSONObject(i);
                    moduleInfoList.add(new ModuleInfo(item, app.getModuleFactory().parseType(item.optString("type")), false));
                }
            }
        } else {
            moduleInfoList = app.getMoreTabModules();
        }

        items = new ArrayList<>();
        for (ModuleInfo info : moduleInfoList) {
            items.add(new TitanItem(info, 1));
        }

        // An empty source, such as a missing "children" key or an empty array, yields one
        // TitanItem built with true instead of module entries.
        if (items.size() == 0) {
            items.add(new TitanItem(true));
        }
    }

    private void refreshList() {
        buildItems();
        // The header takes position 0 as a null entry: with a header and two modules the list is
        // null, module, module; with an empty source it is null followed by the TitanItem(true).
        if (hasHeaderImage) items.add(0, null);

        adapter.setItems(items);

        recyclerView.setAdapter(adapter);
        // Closes the indicator opened in onCreateView once the adapter is attached.
        LoadingIndicator.dismiss();
    }
}
