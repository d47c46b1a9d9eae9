/*
 * Shows a feed of tweets for one configured item, first from a local cache and then from a
 * download. The item JSON travels through the fragment arguments as a string; onCreate turns it
 * into the uuid, which keys both the cache and the download, and the parameter handed to the
 * download. onCreateView shows cached tweets, and onResume and pull-to-refresh start downloads.
 * onArrayLoaded feeds results into the same showTweets path, which rebuilds the list and a fresh
 * adapter. remoteLoaded tells the cache path whether a download has finished, so a missing cache
 * shows the empty row only after a download returns.
 */
package de.milerex.apps.zix0e9.modules.twitter.view;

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
import de.milerex.apps.zix0e9.modules.twitter.list.TwitterListAdapter;
import de.milerex.apps.zix0e9.modules.twitter.model.Tweet;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterFragment extends Fragment implements JsonDownloader.JsonResultListener {

    private TitanApp titanApp;
    private List<Tweet> tweets;
    private String uuid;
    private String parameter;
    private JSONObject itemJson;
    private String fragTitle;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * True when meta.header_image has a src; the first list row is then built from meta and the
     * adapter is told to treat it as a header.
     */
    private boolean hasHeaderImage;
    /**
     * Set by the first download result and never cleared; decides whether a missing cache means
     * waiting or showing the empty row.
     */
    private boolean remoteLoaded;

    public static TwitterFragment newInstance(String fragTitle, JSONObject itemJson) {
        TwitterFragment twitterFragment = new TwitterFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // Stored as a string and parsed again in onCreate.
        args.putString("itemJsonObject", itemJson.toString());
        twitterFragment.setArguments(args);
        return twitterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            String itemJsonString = getArguments().getString("itemJsonObject");

            try {
                itemJson = new JSONObject(itemJsonString);
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fragTitle = getArguments().getString("fragTitle");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout fragmentView = (LinearLayout) inflater.inflate(R.layout.fragment_module_twitter, container, false);
        titanApp = TitanApp.getInstance();
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.twitter_module_list_view);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        JSONObject meta = itemJson.optJSONObject("meta");
        if (meta != null && meta.optJSONObject("header_image") != null) {
            JSONObject json = meta.optJSONObject("header_image");
            // optString with a null fallback returns null only when src is absent, so an empty src
            // still counts as a header image.
            if (json.optString("src", null) != null) {
                hasHeaderImage = true;
            } else {
                hasHeaderImage = false;
            }
        } else {
            hasHeaderImage = false;
        }

        // Swipe to refresh
        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTweets(true);
            }
        });

        // Stays up until refreshAdapter dismisses it; with no cache that happens only after the
        // download returns.
        LoadingIndicator.show(titanApp.getMainActivity());

        loadCachedTweets();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);
        // Runs on every resume, so coming back to the fragment downloads again; false here versus
        // true from the refresh listener is passed on to JsonDownloader.
        fetchTweets(false);
    }

    private void showTweets(JSONArray listJson) {
        tweets = new ArrayList<>();

        JSONObject meta = itemJson.optJSONObject("meta");
        if (meta != null && meta.optJSONObject("header_image") != null) {
            JSONObject json = meta.optJSONObject("header_image");
            if (json.optString("src", null) != null) {
                hasHeaderImage = true;
                // The meta object itself becomes the first row; it has no retweeted_status, so
                // Tweet keeps meta as its JSON.
                tweets.add(new Tweet(meta, getActivity()));
            } else {
                hasHeaderImage = false;
            }
        } else {
            hasHeaderImage = false;
        }

        // Loop through parsed json and add it to the list
        if (listJson != null) {
            for(int i = 0; i < listJson.length(); i++) {

                // A non-object entry gives null and becomes a Tweet with null JSON.
                JSONObject tweetJson = listJson.optJSONObject(i);

                Tweet tweet = new Tweet(tweetJson, getActivity());

                tweets.add(tweet);
            }
        }

        // Empty placeholder entry when there is nothing to show
        if(tweets.size() == 0) {
            // A single Tweet with null JSON stands for "no tweets"; with a header image the header
            // row already makes the list non-empty, so this is skipped.
            tweets.add(new Tweet(null, getActivity()));
        }

        refreshAdapter();
    }

    private void loadCachedTweets() {
        ConfigFileCache configFileCache = new ConfigFileCache();
        JSONArray listJson = configFileCache.readJsonArray(uuid);

        // No cache and no download result yet: nothing is shown and the loading indicator keeps
        // running until onArrayLoaded.
        if(listJson != null) {
            showTweets(listJson);
        } else if(remoteLoaded) {
            showTweets(null);
        }
    }

    private void fetchTweets(boolean pulledToRefresh) {

        refreshLayout.setRefreshing(true);

        // Launches the download
        JsonDownloader jsonDownloader = new JsonDownloader(titanApp, uuid, pulledToRefresh);
        // Set before execute so the result reaches onArrayLoaded.
        jsonDownloader.listener = this;
        jsonDownloader.execute(parameter);
    }

    private void refreshAdapter() {

        // A new adapter replaces the old one on every rebuild instead of updating it.
        TwitterListAdapter adapter = new TwitterListAdapter(titanApp, R.layout.item_module_twitter_list, tweets, hasHeaderImage);
        recyclerView.setAdapter(adapter);

        if(refreshLayout != null)
            refreshLayout.setRefreshing(false);

        LoadingIndicator.dismiss();
    }

    /**
     * Listener for tweets
     */

    @Override
    public void onObjectLoaded(JSONObject json) {

    }

    @Override
    public void onArrayLoaded(JSONArray listJson) {

        remoteLoaded = true;

        // A null result falls back to the cache; with remoteLoaded now true, a missing cache
        // yields the empty row.
        if(listJson != null) {
            showTweets(listJson);
        } else {
            if(refreshLayout != null)
                refreshLayout.setRefreshing(false);
            loadCachedTweets();
        }
    }
}
