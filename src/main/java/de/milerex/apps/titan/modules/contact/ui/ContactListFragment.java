/*
 * Lists the contacts of one module, either as a flat list with category section rows or as
 * category headers only. onCreate reads uuid, parameter, title, type and the category-click flag
 * from the arguments. onCreateView builds the list from cached JSON through loadItems, and each
 * onResume starts a JsonDownloader whose onArrayLoaded callback rebuilds the list or falls back to
 * the cache. buildItems turns the JSON array into ContactItem rows in allItems and
 * categoryHeaders, and updateAdapter picks the visible list and installs a new
 * SectionedListAdapter. The search text lives in the argument bundle under "filter_string", so
 * each new adapter gets it reapplied.
 */
package de.milerex.apps.titan.modules.contact.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.contact.adapter.SectionedListAdapter;
import de.milerex.apps.zix0e9.modules.contact.ContactItem;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.push.ThemeApplier;
import de.milerex.apps.zix0e9.uielements.ApptitanIconView;
import de.milerex.apps.zix0e9.uielements.ListDividerDecoration;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends Fragment implements JsonDownloader.JsonResultListener {

  /**
   * Becomes true once a download callback has arrived. From then on, loadItems builds a list with
   * a placeholder even when the cache is empty.
   */
  private boolean dataLoaded;
  private TitanApp titanApp;

  private String uuid;
  private String parameter;

  /**
   * Recomputed by every buildItems: true when meta carries a header_image object, in which case
   * the first row of both lists is the header-image item.
   */
  private boolean hasHeaderImage = true;

  private ThemeApplier themeConfig;

  private String title;
  private JSONObject itemJson;
  /**
   * In buildItems, type 0 takes the grouping branch; any other value takes the category-filter
   * branch.
   */
  private int type;

  /**
   * Holds the header-image row, if any, plus one row per distinct category title collected in
   * buildItems.
   */
  private ArrayList<ContactItem> categoryHeaders;
  /**
   * Holds the contacts, plus a section row wherever the category changes under the "list"
   * template.
   */
  private ArrayList<ContactItem> allItems;
  /**
   * Either categoryHeaders or allItems, as chosen in updateAdapter; it is passed to the adapter as
   * the primary list.
   */
  private ArrayList<ContactItem> visibleItems;

  // Whether the category header was clicked; if so, all items are shown
  private boolean categoryWasClicked = false;

  /**
   * applyMeta replaces this with meta's "template" value, which becomes "" when that key is
   * absent.
   */
  private String template = "list";
  private String filterString = "";

  // Search Filter Views
  private FrameLayout searchContainer;
  private EditText searchField;
  private ApptitanIconView searchButton;

  private androidx.recyclerview.widget.RecyclerView recyclerView;
  private androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager;

  /**
   * Pull to Refresh Layout
   */
  private SwipeRefreshLayout refreshLayout;

  /**
   * Static Factory Method to create a new instance of the fragment
   */
  public static ContactListFragment newInstance(String _title, JSONObject item, int _type, boolean _categoryWasClicked) {
    ContactListFragment fragment = new ContactListFragment();

    Bundle args = new Bundle();
    args.putString("fragTitle", _title);
    // Stored as text; onCreate parses it back to read uuid, parameter and meta.
    args.putString("itemJsonObject", item.toString());
    args.putInt("type", _type);
    args.putBoolean("categorywasclicked", _categoryWasClicked);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {

      String itemString = getArguments().getString("itemJsonObject");
      try {
        itemJson = new JSONObject(itemString);
        // optString gives "" for a missing key, so uuid and parameter are empty rather than null.
        uuid = itemJson.optString("uuid");
        parameter = itemJson.optString("parameter");

      } catch (JSONException e) {
        e.printStackTrace();
      }
      title = getArguments().getString("fragTitle");
      type = getArguments().getInt("type");
      categoryWasClicked = getArguments().getBoolean("categorywasclicked");

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_contact, container, false);

    titanApp = TitanApp.getInstance();
    recyclerView = (androidx.recyclerview.widget.RecyclerView) rootView.findViewById(R.id.contact_module_list_view);

    layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setHasFixedSize(true);

    ListDividerDecoration divider = new ListDividerDecoration(getActivity());
    recyclerView.addItemDecoration(divider);


    themeConfig = titanApp.getThemeApplier();

    // Null on first creation; the search listeners write this key into the same bundle later.
    filterString = getArguments().getString("filter_string");

    bindViews(rootView);

    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        fetchItems(true);
      }
    });

    // The indicator is dismissed at the end of updateAdapter.
    LoadingIndicator.show(titanApp.getMainActivity());
    // the cached items are built with the module's template too
    if (itemJson.optJSONObject("meta") != null) {
      applyMeta(itemJson.optJSONObject("meta"));
    }
    // Shows cached data straight away; the fresh download starts in onResume.
    loadItems();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    String _title = title;

    // "general_category" is a marker title and is shown as a localized string instead.
    if (title.equals("general_category")) {
      _title = getString(R.string.contact_general_categoty);
    }

    ((MainActivity) getActivity()).getSupportActionBar().setTitle(_title);

    try {
      // getJSONObject throws when meta is absent; that is only logged, and the download below
      // still starts.
      JSONObject meta = itemJson.getJSONObject("meta");

      if (meta != null) {
        applyMeta(meta);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Each resume fetches without forcing a reload; pull-to-refresh passes true instead.
    fetchItems(false);
  }

  private void bindViews(LinearLayout rootView) {
    searchContainer = (FrameLayout) rootView.findViewById(R.id.contact_module_search_container);
    searchField = (EditText) rootView.findViewById(R.id.contact_module_search_edittext);
    searchButton = (ApptitanIconView) rootView.findViewById(R.id.contact_module_search_button);

    setupSearch();
  }

  private void applyMeta(JSONObject meta) {

    template = meta.optString("template");

    // The search bar is shown unless meta sets disable_search to true; a missing key counts as
    // false.
    if (!meta.optBoolean("disable_search", false)) {
      searchContainer.setVisibility(View.VISIBLE);
    } else {
      searchContainer.setVisibility(View.GONE);
    }

  }

  private void setupSearch() {

    // Setze Hintergrundfarbe Konditional
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
      // setBackground exists only from API 16 (Jelly Bean), so older devices use the older
      // setBackgroundDrawable call.
      searchContainer.setBackgroundDrawable(new ColorDrawable(themeConfig.getBarColor()));
    } else {
      searchContainer.setBackground(new ColorDrawable(themeConfig.getBarColor()));
    }

    searchField.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The text is saved into the arguments so that updateAdapter reapplies it after a rebuild,
        // then passed to the current adapter's filter.
        if (!s.equals("")) {
          getArguments().putString("filter_string", s.toString());

          ((android.widget.Filterable) recyclerView.getAdapter()).getFilter().filter(s);
        }
      }
    });

    searchButton.setTextColor(titanApp.getResources().getColor(R.color.white));
    searchField.setTextColor(titanApp.getResources().getColor(R.color.white));
    searchField.setHintTextColor(titanApp.getResources().getColor(R.color.white));

    // Clears the filter, the stored text and the field, then redraws the list.
    searchButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        ((android.widget.Filterable) recyclerView.getAdapter()).getFilter().filter("");
        getArguments().putString("filter_string", "");
        searchField.setText("");
        recyclerView.getAdapter().notifyDataSetChanged();
      }
    });
  }

  /**
   * A cache hit builds the list from the cache. A miss builds an empty list only after a download
   * has answered; before that, the view waits for onArrayLoaded.
   */
  private void loadItems() {

    ConfigFileCache configFileCache = new ConfigFileCache();
    JSONArray jsonArray = configFileCache.readJsonArray(uuid);

    if (jsonArray != null) {
      buildItems(jsonArray);
    } else if (dataLoaded) {
      buildItems(null);
    }
  }

  /**
   * The spinner started here is stopped either in updateAdapter or in the null branch of
   * onArrayLoaded.
   */
  private void fetchItems(boolean forceReload) {
    refreshLayout.setRefreshing(true);

    JsonDownloader jsonDownloader = new JsonDownloader(titanApp, uuid, forceReload);
    jsonDownloader.listener = this;
    jsonDownloader.execute(parameter);

  }

  @Override
  public void onArrayLoaded(JSONArray jsonArray) {
    // Set before the fallback below, so that a cache miss in loadItems still produces a
    // placeholder list.
    dataLoaded = true;

    if (jsonArray != null) {
      buildItems(jsonArray);
    } else {

      if (refreshLayout != null)
        refreshLayout.setRefreshing(false);

      loadItems();
    }

  }

  @Override
  public void onObjectLoaded(JSONObject jsonObject) {
  }

  /**
   * Rebuilds all three lists from scratch on each call, so earlier rows never carry over.
   */
  private void buildItems(JSONArray itemsJsonArray) {

    allItems = new ArrayList<ContactItem>();
    categoryHeaders = new ArrayList<ContactItem>();
    visibleItems = new ArrayList<ContactItem>();

    List<String> categories = new ArrayList<String>();

    // Header Image
    JSONObject meta = itemJson.optJSONObject("meta");
    if (meta != null && meta.optJSONObject("header_image") != null && meta.optJSONObject("header_image").optString("src") != null) {
      hasHeaderImage = true;

      // Separate ContactItem instances are built from meta for each list, and both are added
      // before any contact rows.
      allItems.add(new ContactItem(meta, 1));
      categoryHeaders.add(new ContactItem(meta, 1));

    } else {
      hasHeaderImage = false;
    }

    // Holds the category title of the last section row. A new section row is inserted when the
    // title changes, so items must arrive grouped by category. Example: categories A, A, B give
    // A-row, a1, a2, B-row, b1.
    String categoryKey = "";
    if (itemsJsonArray != null) {

      for (int i = 0; i < itemsJsonArray.length(); i++) {

        JSONObject itemJson = itemsJsonArray.optJSONObject(i);

        ContactItem contactListItem = new ContactItem(itemJson, 1);

        if (type == 0) {
          if (template.equals("list") && itemJson.optJSONObject("category") != null
                  && !categoryKey.equals(itemJson.optJSONObject("category").optString("title"))) {
            // This item is in a new category
            ContactItem categoryContactItem = new ContactItem(itemJson, 2);
            allItems.add(categoryContactItem);
            categoryKey = itemJson.optJSONObject("category").optString("title");

          } else {

            // Reached for every item that does not start a new list section. Each distinct
            // category title adds one header, built with kind 0, to categoryHeaders.
            String categoryTitle = contactListItem.getCategoryTitle();
            if (!categories.contains(categoryTitle)) {
              // This category hasn't been added yet
              categories.add(categoryTitle);
              ContactItem categoryContactItem = new ContactItem(itemJson, 0);
              categoryHeaders.add(categoryContactItem);

            }
          }

          // Under type 0, every item is kept, whichever branch ran above.
          allItems.add(contactListItem);
        }
        // Category template: only items of this category
        else if (!template.equals("category") || contactListItem.getCategoryTitle().equals(title)) {
          // Other types keep every item, unless the template is "category"; then only items whose
          // category title equals this fragment's title are kept. Example: title "Sales" keeps
          // items of category "Sales".
          allItems.add(contactListItem);
        }
      }
    }
    updateAdapter();
  }

  private void updateAdapter() {

    if (allItems == null)
      allItems = new ArrayList<ContactItem>();

    if (categoryHeaders == null)
      categoryHeaders = new ArrayList<ContactItem>();

    // The "category" template shows its headers when there are any; otherwise allItems is sorted
    // and shown. Sorting only changes the order under the "list" template.
    if (template != null && template.equals("category") && !categoryHeaders.isEmpty()) {
      visibleItems = categoryHeaders;
    } else {
      sortItems(allItems);
      visibleItems = allItems;
    }

    // A category that was opened from a header row shows its items, not the headers.
    if (categoryWasClicked) {
      visibleItems = allItems;
    }

    if (visibleItems.size() == 0) {
      // Adds a placeholder built from null so that the adapter always has at least one row.
      visibleItems.add(new ContactItem(null, 0));
    }

    // allItems also gets the placeholder when it holds nothing, or nothing but the header-image
    // row.
    if (allItems.size() == 0 || hasHeaderImage && allItems.size() == 1) {
      allItems.add(new ContactItem(null, 0));
    }

    SectionedListAdapter adapter = new SectionedListAdapter(titanApp, R.layout.item_module_contact_list, visibleItems, allItems, hasHeaderImage, itemJson);
    recyclerView.setAdapter(adapter);

    // the search text as the search field last stored it
    filterString = getArguments().getString("filter_string");

    // Reapplies a non-empty saved search to the new adapter, so a refresh keeps the filtered view.
    if (filterString != null && !filterString.equals("")) {

      ((android.widget.Filterable) recyclerView.getAdapter()).getFilter().filter(filterString);

    }

    if (refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }

    LoadingIndicator.dismiss();
  }

  /**
   * Only the "list" template is sorted. Collections.sort is stable, so items of equal weight keep
   * the order they arrived in.
   */
  private void sortItems(ArrayList<ContactItem> listItems) {
    if (template.equals("list")) {
      Collections.sort(listItems, new ItemComparator());
    }
  }

  /**
   * A raw Comparator; compare casts both arguments to ContactItem.
   */
  private class ItemComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
      return this.compareItems((ContactItem) object1, (ContactItem) object2);
    }

    public int compareItems(ContactItem o1, ContactItem o2) {

      // Orders by ascending category weight. Example: weights 3 and 5 give -2, so the item with
      // weight 3 comes first.
      return o1.getCategoryWeight() - o2.getCategoryWeight();
    }
  }
}
