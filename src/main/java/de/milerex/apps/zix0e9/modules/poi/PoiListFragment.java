/*
 * Lists the points of interest of one module entry, with search, pull-to-refresh and a button that
 * opens a map. newInstance stores the entry JSON, a title and a type. onCreate takes uuid and
 * parameter from that JSON. onCreateView first shows the cached array for uuid, and each onResume
 * starts a JsonDownloader whose onArrayLoaded callback rebuilds the list from fresh data or falls
 * back to the cache. populateItems builds the row lists, and showItems picks which list to
 * display, installs a new PoiListAdapter and reapplies the search text kept in the arguments.
 * openMap asks for location and storage permission where needed before showing PoiMapFragment with
 * all rows.
 */
package de.milerex.apps.zix0e9.modules.poi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.poi.adapter.PoiListAdapter;
import de.milerex.apps.zix0e9.modules.poi.data.PoiItem;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.push.ThemeApplier;
import de.milerex.apps.zix0e9.uielements.ApptitanIconView;
import de.milerex.apps.zix0e9.uielements.ListDividerDecoration;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poi list view fragment
 */
public class PoiListFragment extends Fragment implements JsonDownloader.JsonResultListener {
	
	/**
	 * Set by the first download callback. It lets loadCachedItems show the empty placeholder when
	 * neither the download nor the cache gave data; before any callback, a missing cache leaves
	 * the list alone.
	 */
	private boolean loaded;
	/**
	 * With 0, rows are grouped by category. Any other value lists the entries flat, filtered by
	 * category when the template is "category".
	 */
	private int type;
	private String uuid;
	/**
	 * Passed to JsonDownloader.execute on each load.
	 */
	private String parameter;
	private String fragTitle;
	/**
	 * The whole entry JSON from the arguments. Its "meta" child holds template, disable_search and
	 * header_image.
	 */
	private JSONObject meta;
	private TitanApp app;
	/**
	 * All rows, including the header image and category heading rows. It is also handed to the
	 * adapter as its second list and to the map fragment.
	 */
	private ArrayList<PoiItem> items;
	private ArrayList<PoiItem> displayedItems;
	private ArrayList<PoiItem> categoryItems;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private FloatingActionButton mapButton;
	/**
	 * Stays null until applyMeta runs. populateItems and showItems branch on "list" and
	 * "category".
	 */
	private String template;
	private boolean hasHeaderImage;
	private String filterString = "";
	private FrameLayout searchContainer;
	private ApptitanIconView searchButton;
	private EditText searchEditText;
	private ThemeApplier theme;
	private SwipeRefreshLayout refreshLayout;

	public PoiListFragment() {
	}
	
	// Create new instance
    public static PoiListFragment newInstance(String mFragTitle, JSONObject mItem, int type) {
    	PoiListFragment newFragment = new PoiListFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", mFragTitle);
        args.putString("itemJsonObject", mItem.toString());
        args.putInt("type", type);
        newFragment.setArguments(args);
        return newFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
         if (getArguments() != null) {
             String poiMetaItem = getArguments().getString("itemJsonObject");
             try {
 				// If parsing fails, meta stays null and uuid and parameter are never set.
 				meta = new JSONObject(poiMetaItem);
 				uuid = meta.optString("uuid");
 				parameter = meta.optString("parameter");
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
         	fragTitle = getArguments().getString("fragTitle");
         	type = getArguments().getInt("type");
         }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_poi_list, container, false);
		app = TitanApp.getInstance();
		
		// Bind views
		recyclerView = (RecyclerView) rootView.findViewById(R.id.poi_module_list_view);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		ListDividerDecoration itemDecoration = new ListDividerDecoration(getActivity());
		recyclerView.addItemDecoration(itemDecoration);
		
		// Map button
		mapButton = (FloatingActionButton) rootView.findViewById(R.id.poi_module_map_button);
		int appColor = app.getThemeApplier().getBarColor();
		mapButton.setColorNormal(appColor);
		mapButton.attachToRecyclerView(recyclerView);

		// Theme
		theme = app.getThemeApplier();
		
		// Search Filter String
		filterString = getArguments().getString("filter_string");
		
		// bindViews must run before applyMeta, which toggles the search container it binds.
		bindViews(rootView);

        try {
            // getJSONObject throws when "meta" is missing, and the exception is caught, so
            // applyMeta is skipped and template stays null.
            JSONObject metaData = meta.getJSONObject("meta");
            if (metaData != null) {
                applyMeta(metaData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Setup swipe to refresh feature
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadItems(true);
			}
        });
		
		LoadingIndicator.dismiss();
		// Cached data is shown at once, before the network load in onResume. With no cache and no
		// finished download, the list stays empty.
		loadCachedItems();
		
		return rootView;
	}
	
	@Override
    public void onResume() {
		super.onResume();
		
        String title = fragTitle;
        // The internal title "general_category" is replaced by a fixed display label.
        if (fragTitle.equals("general_category")) {
        	title = "Allgemein";
        }
        
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
		// Each resume reloads with refresh false. Only the swipe gesture passes true.
		loadItems(false);
    }
	
	// Bind views to instances
	private void bindViews(LinearLayout view) {
		searchContainer = (FrameLayout) view.findViewById(R.id.poi_module_search_container);
		searchEditText = (EditText) view.findViewById(R.id.poi_module_search_edittext);
		searchButton = (ApptitanIconView) view.findViewById(R.id.poi_module_search_button);
		setupSearch();
	}
	
	// Apply meta properties to view
	private void applyMeta(JSONObject meta) {
		// optString returns "" for a missing key, so template becomes "" rather than null here.
		// With type 0 this drops the category heading rows in populateItems, and with other types
		// it keeps every entry.
		template = meta.optString("template");
		
		boolean disableSearch = meta.optBoolean("disable_search", false);
		if (!disableSearch) {
			searchContainer.setVisibility(View.VISIBLE);
		} else {
			searchContainer.setVisibility(View.GONE);
		}
	}
	
	// Setup search field
	@SuppressWarnings("deprecation")
	private void setupSearch() {
		// Below API 16 only the deprecated setBackgroundDrawable exists.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			searchContainer.setBackgroundDrawable(new ColorDrawable(theme.getBarColor()));
		} else {
			searchContainer.setBackground(new ColorDrawable(theme.getBarColor()));
		}

		// Add Listener
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.equals("")) {
					// The text is kept in the arguments so that showItems can apply it again after
					// building a new adapter.
					getArguments().putString("filter_string", s.toString());
					((Filterable) recyclerView.getAdapter()).getFilter().filter(s);
				}
			}
		});
		
		searchButton.setTextColor(app.getResources().getColor(R.color.white));
		searchEditText.setTextColor(app.getResources().getColor(R.color.white));
		searchEditText.setHintTextColor(app.getResources().getColor(R.color.white));
		// Clearing also resets the saved filter and the field, so a later rebuild shows the full
		// list.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Filterable) recyclerView.getAdapter()).getFilter().filter("");
				getArguments().putString("filter_string", "");
				searchEditText.setText("");
			}
		});
	}
	
	// Load items from cache
	private void loadCachedItems() {
		ConfigFileCache cachedItems = new ConfigFileCache();
		// The cache is keyed by the entry's uuid.
		JSONArray poiItems = cachedItems.readJsonArray(uuid);
		if (poiItems != null) {
			populateItems(poiItems);
		} else if (loaded) {
			populateItems(null);
		}
	}
	
	// Load items
	private void loadItems(boolean refresh) {
		// The spinner starts here. showItems stops it, or onArrayLoaded stops it on failure.
		refreshLayout.setRefreshing(true);
		JsonDownloader jsonDownloader = new JsonDownloader(app, uuid, refresh);
		// The listener must be set before execute, so the result reaches onArrayLoaded.
		jsonDownloader.listener = this;
		jsonDownloader.execute(parameter);
	}

	// Handle downloaded items
	@Override
	public void onArrayLoaded(JSONArray result) {
		// It is set before branching, so the cache fallback below can show the empty placeholder
		// when no cache exists.
		loaded = true;

		if (result != null) {
			populateItems(result);
		} else {
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			loadCachedItems();
		}
	}

	@Override
	public void onObjectLoaded(JSONObject result) {
		// Not needed here...
	}

	// Populate items to list
	private void populateItems(JSONArray result) {
        // All lists are rebuilt on each call, so a refresh replaces rows instead of appending
        // them.
        items = new ArrayList<>();
		categoryItems = new ArrayList<>();
		displayedItems = new ArrayList<>();
		List<String> categories = new ArrayList<>();
		hasHeaderImage = false;

        JSONObject metaData = meta.optJSONObject("meta");
        // A header row is added only when meta.header_image.src exists. It is the first row in
        // both lists.
        if (metaData != null && metaData.optJSONObject("header_image") != null
                && metaData.optJSONObject("header_image").optString("src", null) != null) {
            hasHeaderImage = true;
            items.add(new PoiItem(metaData, 1));
            categoryItems.add(new PoiItem(metaData, 1));
        }

		if (result != null) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject jsonObject = result.optJSONObject(i);
				PoiItem poiItem = new PoiItem(jsonObject, 1);
				// Categories are collected in order of first appearance. For example, input A1,
				// B1, A2 with template "list" gives items [A heading, A1, B heading, B1, A2] and
				// categoryItems [A, B]. Headings use kind 2 in items and kind 0 in categoryItems.
				if (type == 0) {
					String category = poiItem.getCategory();
					if (!categories.contains(category)) {
						categories.add(category);
						PoiItem categoryPoiItem = new PoiItem(jsonObject, 0);
						if (template == null || template.equals("list")) {
                            items.add(new PoiItem(jsonObject, 2));
                        }
						categoryItems.add(categoryPoiItem);
					}
					items.add(poiItem);
				} else {
                    // With a null template nothing is added here. With "category" only entries
                    // whose category equals fragTitle are kept, and any other template keeps all
                    // entries.
                    if (template != null) {
                        if (!template.equals("category") || poiItem.getCategory().equals(fragTitle)) {
                            items.add(poiItem);
                        }
                    }
				}
			}
		}
		showItems();
	}
	
	// Show loaded and fill with data
	private void showItems() {
		// The category overview is shown only for type 0 with template "category". A header image
		// row alone makes categoryItems non-empty.
		if (template != null && template.equals("category")
			&& !categoryItems.isEmpty()
			&& type == 0) {
				displayedItems = categoryItems;
		} else {
			displayedItems = items;
		}
		mapButton.setVisibility(View.VISIBLE);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		if (displayedItems.size() == 0) {
			searchContainer.setVisibility(View.GONE);
			// displayedItems is the same list object as items or categoryItems, so this
			// placeholder row is added to that list too.
			displayedItems.add(new PoiItem(null, 0));
			mapButton.setVisibility(View.GONE);
		}
		// A new adapter is built on every load, which resets any filter it held.
		PoiListAdapter poiListAdapter = new PoiListAdapter(app, R.layout.item_module_poi_list,
				displayedItems, items, hasHeaderImage, meta);
		recyclerView.setAdapter(poiListAdapter);
		// The saved search is reapplied after each new adapter, because a fresh adapter starts
		// unfiltered; it is read as the search field last stored it.
		filterString = getArguments().getString("filter_string");
		if (filterString != null && !filterString.equals("")) {
			((Filterable) recyclerView.getAdapter()).getFilter().filter(filterString);
		}
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		LoadingIndicator.dismiss();
	}
	
	// Open Poi map activity
	private void openMap() {
		// Below API 23 permissions are granted at install, so the map opens directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			((MainActivity) getActivity()).showFragment(
					PoiMapFragment.newInstance(fragTitle, items),
					FragmentMode.REPLACE_WITH_BACKSTACK);
		} else {
			if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
			        != PackageManager.PERMISSION_GRANTED) {
			    // ask for permission; after an earlier denial the toast explains why it is asked again
			    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
			            || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(getActivity(), getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
				}
			    // Request code 9 is matched in onRequestPermissionsResult, and both permissions
			    // are requested together.
			    this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						9);
			} else {
				// permission already granted.
				((MainActivity) getActivity()).showFragment(
						PoiMapFragment.newInstance(fragTitle, items),
						FragmentMode.REPLACE_WITH_BACKSTACK);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 9: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					((MainActivity) getActivity()).showFragment(
							PoiMapFragment.newInstance(fragTitle, items),
							FragmentMode.REPLACE_WITH_BACKSTACK);
				} else {
					// The toast uses the app's main activity as its context instead of
					// getActivity().
					Toast.makeText(TitanApp.getInstance().getMainActivity(), TitanApp.getInstance().getString(R.string.apptitan_no_permission),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
