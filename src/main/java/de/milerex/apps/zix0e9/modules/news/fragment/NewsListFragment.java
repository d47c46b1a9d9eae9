/*
 * Loads the items of one news module and shows them through NewsListAdapter, with pull-to-refresh
 * and optional opening of an item named by a push extra. The module JSON arrives in the arguments;
 * its uuid keys both the cache and the downloader, and its parameter is passed to the download.
 * onCreateView sets up the list and shows cached items unless a push item is pending. onResume
 * starts a download, uncached when a push item is pending, and onArrayLoaded renders the result or
 * falls back to the cache. setItems builds the list from meta and the array, and renderItems
 * chooses the layout, installs a fresh adapter and opens the pushed item when found.
 */
package de.milerex.apps.zix0e9.modules.news.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.news.adapter.NewsListAdapter;
import de.milerex.apps.zix0e9.modules.news.model.NewsItem;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment implements JsonDownloader.JsonResultListener {

    private TitanApp app;

    /**
     * Item uuid taken from the activity's "newsitemUuid" extra; it is cleared once that item has
     * been opened.
     */
    private String pushItemUuid = null;
    /**
     * True while a pushed item still has to be opened; it also makes onResume download uncached.
     */
    private boolean openSpecialNewsItem;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private JSONObject itemJson;
    private String uuid;
    private String parameter;
    private String title;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by the first download callback; until then a cache miss leaves the list as it is instead
     * of rendering the empty state.
     */
    private boolean responseReceived;

    private List<NewsItem> items;
    private JSONObject meta;
    private boolean hasHeaderImage;
    private boolean showPreviewText;

    public NewsListFragment() {
        this.openSpecialNewsItem = false;
    }

    public static NewsListFragment newInstance(String title, JSONObject item) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragTitle", title);
        bundle.putString("itemJsonObject", item.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(jsonString);
                // optString returns an empty string when a key is missing.
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.fragment_module_news, container, false);

        this.app = TitanApp.getInstance();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_module_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always bypasses the cache.
                fetchNews(true);
            }
        });

        // Shown here and dismissed at the end of renderItems.
        LoadingIndicator.show(app.getMainActivity());

        // --start-- push message

        this.pushItemUuid = app.getMainActivity().getIntent().getStringExtra("newsitemUuid");
        Log.e("onCreate", "pushItemUuid: " + this.pushItemUuid);

        // Any non-null extra marks a pending push item.
        if(this.pushItemUuid != null) {
            this.openSpecialNewsItem = true;
        }
        Log.e("onCreate", "openSpecifivNewsItem: " + this.openSpecialNewsItem);

        // --stop-- push message


        if(!this.openSpecialNewsItem) {
            // With a push pending, the cache is skipped at startup and the list waits for the
            // uncached download started in onResume.
            loadNewsFromCache();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        // onResume runs on every return to this fragment, for example back from the detail page,
        // so the download repeats each time.
        fetchNews(this.openSpecialNewsItem);
    }

    private void setItems(JSONArray itemsJsonArray) {
        // A new list is built on every call, so a refresh replaces the items rather than appending
        // to them.
        items = new ArrayList<>();

        // Meta comes from the module JSON, not from the downloaded array.
        meta = itemJson.optJSONObject("meta");
        if(meta != null && meta.optJSONObject("header_image") != null) {
            // The header item is added only when header_image has a src entry, and it becomes
            // index 0 ahead of all news items.
            if (meta.optJSONObject("header_image").optString("src", null) != null) {
                this.hasHeaderImage = true;
                // the meta object backs the header image item
                items.add(new NewsItem(meta));
            } else {
                this.hasHeaderImage = false;
            }
        } else {
            this.hasHeaderImage = false;
        }

        if(itemsJsonArray != null) {
            // Array entries that are not JSON objects are skipped.
            for(int i = 0; i < itemsJsonArray.length(); i++) {
                JSONObject j = itemsJsonArray.optJSONObject(i);
                if(j != null) {
                    items.add(new NewsItem(j));
                }
            }
        }

        renderItems();
    }

    private void loadNewsFromCache() {
        // The cache is keyed by the module uuid.
        JSONArray cachedResult = new ConfigFileCache().readJsonArray(uuid);
        if(cachedResult != null) {
            this.setItems(cachedResult);
        } else if(responseReceived) {
            this.setItems(null);
        }
    }

    private void fetchNews(boolean loadUncached) {
        refreshLayout.setRefreshing(true);

        // The downloader gets the module uuid and the cache flag, the parameter goes to execute,
        // and results come back through onArrayLoaded.
        JsonDownloader jsonDownloader = new JsonDownloader(app, uuid, loadUncached);
        jsonDownloader.listener = this;
        jsonDownloader.execute(this.parameter);
    }

    private void renderItems() {
        // The default row layout is kept when meta is absent or the template value is
        // unrecognised.
        int layoutResId = R.layout.item_module_news_list_default;
        if(meta != null) {
            String template = meta.optString("template");
            if(template != null) {
                if(template.equals("big_item")) {
                    layoutResId = R.layout.item_module_news_list_big_item;
                } else if(template.equals("default_no_date")) {
                    layoutResId = R.layout.item_module_news_list_no_date;
                } else if(template.equals("default_date_as_title")) {
                    layoutResId = R.layout.item_module_news_list_date_headline;
                }
            }

            // Defaults to true when the key is missing; without meta, the field keeps its previous
            // value, which is false before any meta has been seen.
            this.showPreviewText = meta.optBoolean("show_preview_text", true);
        }

        // When there are no news entries, either an empty list or a header alone, a placeholder
        // item is appended so the adapter shows its empty row; for example, [header] becomes
        // [header, placeholder].
        if(items.size() == 0 || (this.hasHeaderImage && items.size() == 1)) {
            items.add(new NewsItem(null));
        }

        // A new adapter is created on every render instead of updating the existing one.
        adapter = new NewsListAdapter(app, items, layoutResId, this.hasHeaderImage, this.showPreviewText);
        recyclerView.setAdapter(adapter);

        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // --start-- push message

        Log.e("setData", "openSpecifivNewsItem: " + this.openSpecialNewsItem);

        if(this.openSpecialNewsItem) {
            NewsItem pushItem = null;

            // All items are scanned, so the last one with a matching uuid is chosen.
            for(NewsItem item : this.items) {
                if(item.getUuid().equals(this.pushItemUuid)) {
                    pushItem = item;
                }
            }

            Log.e("setData", "pushItem: " + pushItem);

            // Clearing the fields and intent extras keeps later renders and resumes from opening
            // the item again; if no match is found, the flag stays set and the next render tries
            // again.
            if(pushItem != null) {
                NewsListFragment.this.pushItemUuid = null;
                this.openSpecialNewsItem = false;

                app.getMainActivity().getIntent().removeExtra("moduleUuid");
                app.getMainActivity().getIntent().removeExtra("newsitemUuid");

                Log.e("setData", "pushItemUuid: " + NewsListFragment.this.pushItemUuid);
                Log.e("setData", "openSpecifivNewsItem: " + this.openSpecialNewsItem);
                Log.e("setData", "getStringExtra(\"newsitemUuid\"): " + app.getMainActivity().getIntent().getStringExtra("newsitemUuid"));

                NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(
                    pushItem.getTitle(), pushItem.getJson());

                TitanApp.getInstance().getMainActivity().showFragment(detailFragment, FragmentMode.REPLACE_WITH_BACKSTACK);
            }

        }

        // --stop-- push message

        LoadingIndicator.dismiss();
    }

    @Override
    public void onArrayLoaded(JSONArray result) {
        // Set before handling the result so that the cache fallback can render the empty state.
        responseReceived = true;
        if(result != null) {
            this.setItems(result);
        } else {
            // The spinner is stopped here because the cache fallback may render nothing.
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            loadNewsFromCache();
        }
    }

    /**
     * This fragment handles only array results; object results are ignored.
     */
    @Override
    public void onObjectLoaded(JSONObject result) {

    }
}
