/*
 * Shows a gallery module in one of two ways: as a list of galleries or, when exactly one gallery
 * has been downloaded, as a grid of that gallery's images. newInstance packs the title and module
 * JSON into arguments, and onCreate unpacks the uuid and parameter from them. onCreateView wires
 * the views and builds items from the array cached for that uuid. onResume starts a download whose
 * result arrives in onArrayLoaded; buildItems turns any array into items, and updateViews picks
 * the grid or the list. Both swipe layouts start a fresh download, and within this class only
 * updateViews dismisses the loading indicator shown in onCreateView.
 */
package de.milerex.apps.zix0e9.modules.gallery.detail;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.gallery.adapter.GalleryGridAdapter;
import de.milerex.apps.zix0e9.modules.gallery.adapter.GalleryListAdapter;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryImage;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryItem;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements JsonDownloader.JsonResultListener
{

    // Vars
    private boolean dataLoaded = false;
    private RecyclerView listView;
    private RecyclerView.LayoutManager layoutManager;
    private GridView gridView;
    /**
     * Rebuilt by buildItems: an optional header item first, then one item per gallery, or a single
     * null-data placeholder when there are neither.
     */
    private List<GalleryItem> items;
    private String moduleParameter;

    /**
     * The module JSON travels as a string because a Bundle cannot hold a JSONObject.
     */
    public static GalleryFragment newInstance(String fragmentTitle, JSONObject itemJsonObject)
    {
        GalleryFragment fragment = new GalleryFragment();


        Bundle args = new Bundle();
        args.putString("fragTitle", fragmentTitle);
        args.putString("itemJsonObject", itemJsonObject.toString());
        args.putString("fraguuid", itemJsonObject.optString("uuid"));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If parsing fails, itemJson, uuid and moduleParameter stay null, but the title is still
        // read.
        if (getArguments() != null)
        {
            String itemJsonObj = getArguments().getString("itemJsonObject");
            try
            {
                itemJson = new JSONObject(itemJsonObj);
                uuid = itemJson.optString("uuid");
                moduleParameter = itemJson.optString("parameter");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_gallery_list, container, false);
        app = TitanApp.getInstance();

        listView = (RecyclerView) rootView.findViewById(de.milerex.apps.zix0e9.R.id.gallery_module_list_view);

        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);

        gridView = (GridView) rootView.findViewById(R.id.module_gallery_gridview);

        listRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout_list);
        // Both pull-to-refresh layouts start the same refreshing download, since only one of them
        // is visible at a time.
        listRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                fetchData(true);
            }
        });

        gridRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout_grid);
        gridRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                fetchData(true);
            }
        });

        // The indicator stays up until updateViews runs; with an empty cache, that waits for the
        // download started in onResume.
        LoadingIndicator.show(app.getMainActivity());

        // Runs before any download, while dataLoaded is still false, so an empty cache builds
        // nothing yet.
        loadCachedData();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        // Runs on every resume, including a return from the image detail view, so the data is
        // fetched again each time.
        fetchData(false);
    }

    private void buildItems(JSONArray items_array)
    {

        // The flags are reset before reading meta so that a refresh whose meta no longer has
        // sharing or a header does not keep the old values.
        items = new ArrayList<>();

        hasHeaderImage = false;
        sharing = false;

        // Read sharing flag and header image from meta
        meta = itemJson.optJSONObject("meta");
        if (meta != null)
        {
            // Only a "sharing" value of true turns sharing on.
            if (meta.optBoolean("sharing"))
            {
                sharing = true;
            }
            if (meta.optJSONObject("header_image") != null)
            {
                // The header is added only when the "header_image" object has a "src".
                if (meta.optJSONObject("header_image").optString("src", null) != null)
                {
                    hasHeaderImage = true;
                    // The header item wraps the whole meta object and, being added first, sits at
                    // index 0; hasHeaderImage is passed on to the list adapter.
                    items.add(new GalleryItem(meta, sharing));
                }
            }
        }

        // build childs

        if (items_array != null)
        {
            for (int i = 0; i < items_array.length(); i++)
            {
                // optJSONObject yields null for an entry that is not an object, and that entry
                // still becomes an item.
                JSONObject galleryJson = items_array.optJSONObject(i);
                items.add(new GalleryItem(galleryJson, sharing));
            }
        }

        if (items.size() == 0)
        {
            // The placeholder keeps the list non-empty, and its null data keeps updateViews out of
            // the grid branch.
            items.add(new GalleryItem(null, sharing));
        }
        updateViews();

    }

    /**
     * Called from onCreateView before any download and from onArrayLoaded after a failed one; the
     * cached array is keyed by the module uuid.
     */
    private void loadCachedData()
    {
        ConfigFileCache cfgCache = new ConfigFileCache();
        JSONArray items_array = cfgCache.readJsonArray(uuid);

        if (items_array != null)
        {
            buildItems(items_array);
        }
        else if (dataLoaded)
        {
            buildItems(null);
        }
    }

    private void fetchData(boolean refreshing)
    {
        // Both spinners are set because either layout may be the visible one.
        listRefresh.setRefreshing(true);
        gridRefresh.setRefreshing(true);

        // refreshing is true for swipes and false for the fetch in onResume; the result comes back
        // through onArrayLoaded.
        JsonDownloader httpReq = new JsonDownloader(app, uuid, refreshing);
        httpReq.listener = this;
        httpReq.execute(moduleParameter);
    }

    /**
     * Shows a single loaded gallery as image grid, otherwise the list of galleries.
     */
    private void updateViews()
    {
        if (meta != null)
        {
        }

        // After a download with no header and one gallery, items has size 1 with data, so the grid
        // shows that gallery's images. A header image plus one gallery gives size 2, so the list
        // is shown. The same single gallery read from cache before any download also goes to the
        // list, because dataLoaded is still false.
        if ((items.size() == 1) && (items.get(0).getData() != null) && dataLoaded)
        {
            listRefresh.setVisibility(View.GONE);
            gridRefresh.setVisibility(View.VISIBLE);
            // generate image array for detail view and adapters
            imagesArray = items.get(0).getData().optJSONArray("images");
            galleryImages = new ArrayList<>();

            if (imagesArray != null)
            {

                for (int i = 0; i < imagesArray.length(); i++)
                {
                    JSONObject imageJson = imagesArray.optJSONObject(i);
                    galleryImages.add(new GalleryImage(imageJson, sharing));
                }
            }


            GalleryGridAdapter gridAdapter = new GalleryGridAdapter(app, R.layout.item_module_gallery_gridview, galleryImages);
            gridView.setAdapter(gridAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
                {

                    // position indexes galleryImages, which was filled in the same order as
                    // imagesArray.
                    GalleryImage galImg = galleryImages.get(position);

                    // Images built from null array entries have null data, so clicking them does
                    // nothing.
                    if (galImg.getData() != null)
                    {

                        GalleryDetailFragment galleryDetailFragment = GalleryDetailFragment.newInstance(title, imagesArray, galImg.getSource(), sharing);
                        ((MainActivity) getActivity()).showFragment(galleryDetailFragment, FragmentMode.REPLACE_WITH_BACKSTACK);
                    }
                }

            });

        }
        else
        {
            listRefresh.setVisibility(View.VISIBLE);
            gridRefresh.setVisibility(View.GONE);
            // A new adapter is created on every call, so the list always shows the current items.
            GalleryListAdapter listAdapter = new GalleryListAdapter(app, R.layout.item_module_gallery_list, items, hasHeaderImage, uuid, moduleParameter);
            listView.setAdapter(listAdapter);

            listAdapter.notifyDataSetChanged();
        }

        if (listRefresh != null)
        {
            listRefresh.setRefreshing(false);
        }
        if (gridRefresh != null)
        {
            gridRefresh.setRefreshing(false);
        }

        LoadingIndicator.dismiss();

    }

    private SwipeRefreshLayout listRefresh;
    private SwipeRefreshLayout gridRefresh;
    private String title;
    private String uuid;
    private JSONObject itemJson;
    /**
     * Set only on the grid path and read by the grid's click listener.
     */
    private JSONArray imagesArray;
    private JSONObject meta;
    // App Reference;
    private TitanApp app;
    // data store
    private List<GalleryImage> galleryImages;
    private boolean hasHeaderImage;
    /**
     * Copied into every item and image built from this module's meta.
     */
    private boolean sharing;

    @Override
    public void onArrayLoaded(JSONArray jsonArray)
    {

        // Set before building, so a successful download can reach the grid and a failed one lets
        // loadCachedData fall back to a placeholder.
        dataLoaded = true;
        if (jsonArray != null)
        {
            // A null array counts as a failed download: the spinners stop and the items are
            // rebuilt from the cache, or from meta alone when the cache is empty.
            buildItems(jsonArray);
        }
        else
        {
            if (listRefresh != null)
            {
                listRefresh.setRefreshing(false);
            }
            if (gridRefresh != null)
            {
                gridRefresh.setRefreshing(false);
            }
            loadCachedData();

        }
    }

    /**
     * Object results are ignored; only array results update this fragment.
     */
    @Override
    public void onObjectLoaded(JSONObject result)
    {

    }


}
