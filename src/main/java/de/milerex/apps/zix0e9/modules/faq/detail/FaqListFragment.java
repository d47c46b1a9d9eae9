/*
 * Lists the FAQ entries of one content item, read first from a local cache and then refreshed by a
 * download. onCreate reads the item's uuid and parameter from its JSON. onCreateView sets up the
 * list, the search bar and pull-to-refresh, applies the "meta" settings and builds rows from the
 * cache. onResume and every pull start a JsonDownloader, whose result arrives in onArrayLoaded.
 * buildItems turns a JSON array into NewsItem rows, and updateAdapter hands them to a new
 * FaqListAdapter each time and reapplies any saved search text. The search text is kept in the
 * fragment's own arguments, so it survives the view being rebuilt.
 */
package de.milerex.apps.zix0e9.modules.faq.detail;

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

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.faq.list.FaqListAdapter;
import de.milerex.apps.zix0e9.modules.faq.model.NewsItem;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.push.ThemeApplier;
import de.milerex.apps.zix0e9.uielements.ApptitanIconView;
import de.milerex.apps.zix0e9.uielements.ListDividerDecoration;
import de.milerex.apps.zix0e9.util.JsonDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Faq List View
 */
public class FaqListFragment extends Fragment implements JsonDownloader.JsonResultListener {

    /**
     * Key under which the cache stores this item's array; it is also given to the downloader.
     */
    private String uuid;
    /**
     * Passed as the argument of the download task.
     */
    private String parameter;
    private String fragTitle;
    private boolean hasHeaderImage;
    /**
     * Set once a download has answered, so that loadItems can show an empty row when neither the
     * cache nor the download has data.
     */
    private boolean itemsLoaded;
    /**
     * 0 builds the full list with section and category rows. Any other value takes the second
     * branch in buildItems; category rows open this fragment with 1.
     */
    private int type;

    private ThemeApplier settings;
    private TitanApp app;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private FrameLayout searchContainer;
    private EditText searchEditText;
    private ApptitanIconView searchButton;
    private SwipeRefreshLayout refreshLayout;

    private JSONObject itemJson;

    /**
     * Only "list" is assigned in this class; "category" is compared in buildItems and
     * updateAdapter.
     */
    private String filterMode = "list";
    /**
     * Search text to reapply after the adapter is rebuilt. It is null when the arguments hold
     * none.
     */
    private String filterString = "";
    /**
     * allItems holds every question row (and, in list mode, the section rows). categoryItems holds
     * one row per distinct category. displayItems is whichever of the two is handed to the
     * adapter.
     */
    private ArrayList<NewsItem> allItems;
    private ArrayList<NewsItem> displayItems;
    private ArrayList<NewsItem> categoryItems;

    /**
     * The item JSON is stored as a string and parsed again in onCreate. type is 0 for the
     * top-level list.
     */
    public static FaqListFragment newInstance(String title, JSONObject itemJson, int type){
        FaqListFragment fragment = new FaqListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("fragTitle", title);

        bundle.putString("itemJsonObject", itemJson.toString());
        bundle.putInt("type", type);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!= null){
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                this.itemJson = new JSONObject(jsonString);
                // optString returns an empty string for a missing key instead of throwing, so uuid
                // and parameter are non-null whenever parsing succeeds.
                this.uuid = itemJson.optString("uuid");
                this.parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.fragTitle = getArguments().getString("fragTitle");
            this.type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_faq, container, false);

        this.app = TitanApp.getInstance();

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.faq_module_list_view);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);

        // TrennStrich
        ListDividerDecoration itemDecoration = new ListDividerDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        //Get settings
        this.settings = app.getThemeApplier();

        // Restore the search filter from the arguments
        filterString = getArguments().getString("filter_string");

        // Must run before the meta block, because setSearchVisible uses these views; settings must
        // already be set for the bar colour.
        bindSearchViews(rootView);

        //MetaConfig
        try {
            // getJSONObject throws when "meta" is missing or is not an object, so the catch branch
            // shows the search bar as the default.
            JSONObject meta = itemJson.getJSONObject("meta");
            if(meta != null){
                applyMeta(meta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setSearchVisible(true);
        }

        // PullToRefresh
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchItems(true);
            }
        });

        if(refreshLayout != null){
            // The spinner stays on until updateAdapter or onArrayLoaded stops it.
            refreshLayout.setRefreshing(true);
        }

        // Reihenfolge, erst Daten laden, dann Daten holen
        loadItems();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the fragment title in the header
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(fragTitle);

        //Daten holen
        fetchItems(false);
    }

    private void bindSearchViews(LinearLayout rootView) {
        searchContainer = (FrameLayout) rootView.findViewById(R.id.faq_module_search_container);
        searchEditText = (EditText) rootView.findViewById(R.id.faq_module_search_edittext);
        searchButton = (ApptitanIconView) rootView.findViewById(R.id.faq_module_search_button);
    }

    private void applyMeta(JSONObject meta) {

        this.filterMode = "list";

        // Search is shown unless meta sets "disable_search" to true.
        boolean searchIsVisible = !meta.optBoolean("disable_search", false);
        setSearchVisible(searchIsVisible);

        // A present "header_image" object makes the adapter reserve position 0 for a header row.
        JSONObject headerImage = meta.optJSONObject("header_image");
        if(headerImage != null){
            hasHeaderImage = true;

            String src = headerImage.optString("src");

        }else{
            hasHeaderImage = false;
        }
    }

    /**
     * Each call with true registers one more text listener on the field. The clear button and the
     * text colours are set in both cases.
     */
    private void setSearchVisible(boolean visible) {
        if(visible){
            searchContainer.setVisibility(View.VISIBLE);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                searchContainer.setBackgroundDrawable(new ColorDrawable(settings.getBarColor()));
            } else {
                searchContainer.setBackground(new ColorDrawable(settings.getBarColor()));
            }
            TextWatcher listener = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.equals("")) {
                        // Saving the text in the arguments lets onCreateView restore it when the
                        // view is recreated. The filter runs on whichever adapter is current at
                        // that moment.
                        getArguments().putString("filter_string", s.toString());
                        ((Filterable) recyclerView.getAdapter()).getFilter().filter(s);
                    }
                }
            };
            searchEditText.addTextChangedListener(listener);
        }else{
            searchContainer.setVisibility(View.GONE);
        }
        // Set text colors
        searchButton.setTextColor(app.getResources().getColor(R.color.white));
        searchEditText.setTextColor(app.getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(app.getResources().getColor(R.color.white));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Filterable) recyclerView.getAdapter()).getFilter().filter("");
                getArguments().putString("filter_string", "");
                searchEditText.setText("");
            }
        });

    }

    private void loadItems() {
        // The cache is read by uuid; null means nothing has been stored yet.
        final JSONArray cacheData = new ConfigFileCache().readJsonArray(uuid);

        if (cacheData != null) {
            buildItems(cacheData);
        } else if (itemsLoaded) {
            buildItems(null);
        }
    }

    private void fetchItems(boolean triggeredByPullToRefresh) {
        refreshLayout.setRefreshing(true);

        JsonDownloader downloader = new JsonDownloader(app, uuid, triggeredByPullToRefresh);
        // The downloader reports back through onArrayLoaded on this fragment.
        downloader.listener = this;

        downloader.execute(parameter);
    }

    /**
     * Orders rows by title, ignoring case; for example, "apple" sorts before "Banana".
     */
    Comparator<NewsItem> titleComparator = new Comparator<NewsItem>() {
        @Override
        public int compare(NewsItem lhs, NewsItem rhs) {
            return compareByTitle(lhs, rhs);
        }
        public int compareByTitle(NewsItem c1, NewsItem c2) {
            return String.CASE_INSENSITIVE_ORDER.compare(c1.getTitle().toString(), c2.getTitle().toString());
        }
    };

    @Override
    public void onArrayLoaded(JSONArray array) {
        // Set before the fallback below, so that loadItems knows a download has answered.
        itemsLoaded = true;

        if (array != null) {
            buildItems(array);
        } else {
            if(refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
            loadItems();
        }
    }

    @Override
    public void onObjectLoaded(JSONObject object) {

    }

    /**
     * Each call replaces all three lists, so a refresh never keeps rows from an earlier build.
     */
    private void buildItems(JSONArray data) {
        this.allItems = new ArrayList<>();
        this.categoryItems = new ArrayList<>();
        this.displayItems = new ArrayList<>();

        List<String> categories = new ArrayList<String>();

        String lastCategory = "";

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                NewsItem itemObject = new NewsItem(item, 1);

                //Leere Category
                try {
                    item.put("category", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // In type 0 list mode, a section row (index 2) is added whenever the item's
                // category title differs from the previous one. Otherwise the item's category
                // title is collected as a category row.
                if(type == 0){
                    if(filterMode.equals("list") && !lastCategory.equals(item.optJSONObject("category").optString("title"))){
                        // Sections
                        NewsItem sectionHeader = new NewsItem(item, 2);
                        allItems.add(sectionHeader);
                        lastCategory = item.optJSONObject("category").optString("title");
                    }else{
                        // Kategorien
                        String categoryTitle = itemObject.getCategoryTitle();
                        // categories tracks titles already seen, so each category gets one row
                        // (index 0) however many questions share it.
                        if(!categories.contains(categoryTitle)){
                            categories.add(categoryTitle);
                            NewsItem categoryItem = new NewsItem(item, 0);
                            categoryItems.add(categoryItem);
                        }
                    }

                    allItems.add(itemObject);
                }else{
                    // In category mode, items outside the category named by fragTitle are skipped;
                    // a category row opens this fragment with its category title as the title.
                    if(filterMode.equals("category") && !itemObject.getCategoryTitle().equals(fragTitle)){
                        continue;
                    }else{
                        allItems.add(itemObject);
                    }
                }
            }
        }

        // Both lists are sorted after building, so the adapter receives them in title order.
        Collections.sort(allItems, titleComparator);
        Collections.sort(categoryItems, titleComparator);

        updateAdapter();
    }

    private void updateAdapter(){

        // Category rows are shown only in category mode and only when at least one exists;
        // otherwise the full list is shown.
        if(filterMode != null && filterMode.equals("category") && !categoryItems.isEmpty()){
            displayItems = categoryItems;
        }else{
            displayItems = allItems;
        }

        if(displayItems.size() == 0){
            // A placeholder with null JSON makes the adapter draw its empty row.
            displayItems.add(new NewsItem(null, 0));
        }

        FaqListAdapter adapter = new FaqListAdapter(app, R.layout.item_module_faq_list, displayItems, allItems, hasHeaderImage, itemJson);
        recyclerView.setAdapter(adapter);

        // Reapplies the restored search text to the new adapter.
        if(filterString != null && !filterString.equals("")) {
            ((Filterable) recyclerView.getAdapter()).getFilter().filter(filterString);
        }

        // With fewer than two rows (for example, only the placeholder), the search bar is hidden.
        if(displayItems.size() < 2){
            setSearchVisible(false);
        }

        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
    }

}
