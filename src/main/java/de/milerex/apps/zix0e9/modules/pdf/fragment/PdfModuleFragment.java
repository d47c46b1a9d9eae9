/*
 * Shows a PDF module's entries in a RecyclerView, first from the JSON array cached under the
 * item's uuid and then from a download whose result JsonDownloader hands back through
 * onArrayLoaded. onCreate parses the "itemJsonObject" argument for uuid, parameter and the meta
 * block. onCreateView builds the list, shows the loading indicator and reads the cache. onResume
 * sets the action bar title and starts an unforced download, while pull-to-refresh starts a forced
 * one. populateItems rebuilds the rows from meta and the array, and updateAdapter installs a new
 * adapter, stops the spinner and dismisses the indicator.
 */
package de.milerex.apps.zix0e9.modules.pdf.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.pdf.adapter.PdfListAdapter;
import de.milerex.apps.zix0e9.modules.pdf.data.ModuleItem;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfModuleFragment extends Fragment implements JsonDownloader.JsonResultListener {

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;

	private TitanApp app;

	private SwipeRefreshLayout refreshLayout;

	private String fragTitle;
	private String uuid;
	private String parameter;
	private JSONObject itemJson;
	private List<ModuleItem> items;

	private boolean hasHeaderImage;
	private boolean remoteLoaded;
	private boolean sharingEnabled;

	public PdfModuleFragment() {
        // Required empty public constructor
    }

    /**
     * The object travels through the arguments bundle as a string, so onCreate must parse it
     * again; jsonObject must be non-null because toString is called on it.
     */
    public static PdfModuleFragment newInstance(String fragTitle, JSONObject jsonObject) {
        PdfModuleFragment fragment = new PdfModuleFragment();

        Bundle args = new Bundle();
		args.putString("fragTitle", fragTitle);
		args.putString("itemJsonObject", jsonObject.toString());
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			String jsonItemObject = this.getArguments().getString("itemJsonObject");

			try {
				// If parsing fails, itemJson, uuid and parameter stay null, and populateItems
				// later reads itemJson.
				itemJson = new JSONObject(jsonItemObject);

				uuid = itemJson.optString("uuid");
				parameter = itemJson.optString("parameter");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			fragTitle = this.getArguments().getString("fragTitle");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_module_pdf, container, false);

		//define RecyclerView and LayoutManagerType
		recyclerView = (RecyclerView) view.findViewById(R.id.pdf_module_list_view);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// The list is replaced as a whole adapter each time, so items never change the
		// RecyclerView's own size.
		recyclerView.setHasFixedSize(true);

		ListDividerDecoration dividerItemDecoration = new ListDividerDecoration(getActivity());
		recyclerView.addItemDecoration(dividerItemDecoration);

		app = TitanApp.getInstance();

		//PullToRefresh
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always forces a new download.
				loadItems(true);
			}
		});

		// The indicator shown here is dismissed in updateAdapter, which only runs once some rows
		// are populated.
		LoadingIndicator.show(app.getMainActivity());

		// The cache is read before onResume starts the download, so cached rows can appear while
		// the network request runs.
		loadCachedItems();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity)getActivity()).getSupportActionBar().setTitle(fragTitle);

		// Runs on every resume, so coming back to this screen downloads again without forcing.
		loadItems(false);
	}

	private void populateItems(JSONArray jsonArray) {
		// A new list on every call; each load hands the adapter a fresh instance.
		items = new ArrayList<>();	//setup list

		// Both flags are reset so a header or sharing setting from an earlier load does not carry
		// over.
		hasHeaderImage = false;
		sharingEnabled = false;

		//Header Image
		JSONObject itemMeta = itemJson.optJSONObject("meta");

		if (itemMeta != null) {
			boolean itemSharingEnabled = itemMeta.optBoolean("sharing");
			// The header row is added only when meta has a "header_image" object; hasHeaderImage
			// tells the adapter that row 0 is the header.
			String itemHeaderImage = itemMeta.optJSONObject("header_image") != null ? itemMeta.optJSONObject("header_image").optString("src") : null;
			// Only a "sharing" value of true turns sharing on.
			if(itemSharingEnabled){
				sharingEnabled = true;
			}
			if (itemMeta != null && itemHeaderImage != null){
				// The header row uses the meta object itself as its JSON, and it takes position 0.
				items.add(new ModuleItem(itemMeta,sharingEnabled));
				hasHeaderImage = true;
			}
		}


		//Add PdfItems to List
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.optJSONObject(i);
				// Every entry gets the same sharing flag from meta; an element that is not an
				// object gives optJSONObject null, so its row has null JSON.
				items.add(new ModuleItem(itemObject,sharingEnabled));
			}
		}

		updateAdapter();
	}

	/**
	 * Reads the cached array for uuid; on a cache miss it shows rows only after a download has
	 * reported back, otherwise it leaves the loading state waiting for onArrayLoaded.
	 */
	private void loadCachedItems() {
		ConfigFileCache configHandle = new ConfigFileCache();

		JSONArray jsonArray = configHandle.readJsonArray(uuid);

		if (jsonArray != null) {
			populateItems(jsonArray);
		} else {
			if (remoteLoaded) {
				// A null array yields just the optional header, and updateAdapter then adds the
				// placeholder row.
				populateItems(null);
			}
		}
	}

	private void loadItems(boolean force) {
		refreshLayout.setRefreshing(true);

		JsonDownloader pdfDownloader = new JsonDownloader(app, uuid, force);
		// The listener must be set before execute so the result reaches onArrayLoaded.
		pdfDownloader.listener = this;
		pdfDownloader.execute(parameter);
	}

	private void updateAdapter() {

		// Keeps the list from being empty: with no header and no entries, a single row with null
		// JSON is shown.
		if (items.size() == 0) {
			items.add(new ModuleItem(null,sharingEnabled));
		}

		// hasHeaderImage tells the adapter that row 0 is the header.
		PdfListAdapter pdfAdapter = new PdfListAdapter(app, R.layout.item_module_pdf_list, items, hasHeaderImage);
		recyclerView.setAdapter(pdfAdapter);

		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}

		LoadingIndicator.dismiss();
	}

	@Override
	public void onArrayLoaded(JSONArray json) {
		// Set before the fallback so that a cache miss in loadCachedItems still calls
		// populateItems(null) and ends the loading state.
		remoteLoaded = true;

		if (json != null) {
			populateItems(json);
		} else {
			if (refreshLayout != null) refreshLayout.setRefreshing(false);
			// When the download gives no array, the cached copy is shown if one exists.
			loadCachedItems();
		}
	}

	@Override
	public void onObjectLoaded(JSONObject json) {

	}
}
