/*
 * Lists a module's vouchers in a RecyclerView with pull-to-refresh. The arguments carry the module
 * JSON with its UUID, a request parameter and optional meta. On view creation a loading indicator
 * is shown and the cached array for that UUID is drawn. onResume and a swipe start a
 * JsonDownloader whose array result replaces the list, with a null result falling back to the
 * cache. Each displayed list runs through showVouchers, then pruning in VoucherPrefs, then
 * updateAdapter. updateAdapter installs a fresh adapter, stops the refresh spinner and dismisses
 * the indicator.
 */
package de.milerex.apps.zix0e9.modules.voucher.ui;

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
import de.milerex.apps.zix0e9.modules.voucher.adapter.VoucherAdapter;
import de.milerex.apps.zix0e9.modules.voucher.model.Voucher;
import de.milerex.apps.zix0e9.modules.voucher.storage.VoucherPrefs;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherListFragment extends Fragment implements JsonDownloader.JsonResultListener {

    private TitanApp app;
    /**
     * Holds the module JSON from the arguments, not downloaded data; showVouchers reads its "meta"
     * entry.
     */
    private JSONObject responseJson;
    private JSONObject meta;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Tells the adapter whether the first list entry is the header built from meta rather than a
     * real voucher.
     */
    private boolean hasHeaderImage;
    private List<Voucher> vouchers;

    private String uuid;
    private String parameter;
    private String fragmentTitle;

    /**
     * Until a download has answered, a cache miss leaves the loading indicator up; after that, a
     * miss still draws an empty list.
     */
    private boolean hasResponded;


    public static VoucherListFragment newInstance(String fragTitle, JSONObject itemJson) {

        VoucherListFragment fragment = new VoucherListFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("itemJsonObject", itemJson.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public VoucherListFragment() {
    }

    //=========================//
    // Lifecycle               //
    //=========================//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String itemJsonString = getArguments().getString("itemJsonObject");
            try {
                responseJson = new JSONObject(itemJsonString);
                // Missing keys give empty strings, and these values key the cache read and the
                // download.
                uuid = responseJson.optString("uuid");
                parameter = responseJson.optString("parameter");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            fragmentTitle = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_module_voucher, container, false);
        app = TitanApp.getInstance();

        // Initialize Recycler View and Layout Manager
        recyclerView = (RecyclerView) view.findViewById(R.id.voucher_module_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVouchers(true);
            }
        });
        // The indicator shown here is only dismissed in updateAdapter, which runs once a list is
        // drawn.
        LoadingIndicator.show(app.getMainActivity());
        loadCachedVouchers();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setTitle(fragmentTitle);
        // Each resume starts a non-forced download; only the swipe passes forceRefresh as true.
        loadVouchers(false);
    }


    //=========================//
    // Config File             //
    //=========================//
    private void showVouchers(JSONArray json) {
        vouchers = new ArrayList<>();
        JSONObject itemJson;

        // When meta has a header_image with a src, meta itself is put first in the list as a
        // pseudo-voucher, and the adapter is told about it through hasHeaderImage.
        meta = responseJson.optJSONObject("meta");
        if (meta != null && meta.optJSONObject("header_image") != null) {
            // The null default tells a missing src apart from an empty one; only a missing src
            // leaves out the header entry.
            if (meta.optJSONObject("header_image").optString("src", null) != null) {
                hasHeaderImage = true;
                // The meta object itself becomes the first entry, ahead of the downloaded
                // vouchers.
                vouchers.add(new Voucher(meta));
            } else {
                hasHeaderImage = false;
            }
        } else {
            hasHeaderImage = false;
        }

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {

                // Entries that are not JSON objects give null here and are skipped.
                itemJson = json.optJSONObject(i);
                if (itemJson != null) {
                    vouchers.add(new Voucher(itemJson));
                }
            }
        }
        // Pruning runs on every display, including cache fallbacks, so devalued marks for vouchers
        // absent from this list are lost.
        VoucherPrefs.removeStaleUuids(vouchers);
        updateAdapter();
    }
    //=========================//
    // Get Files               //
    //=========================//

    private void loadCachedVouchers() {

        JSONArray json = new ConfigFileCache().readJsonArray(uuid);
        if (json != null) {
            showVouchers(json);
        } else {
            // A miss before any download response draws nothing, keeping the indicator up until
            // onArrayLoaded runs.
            if (hasResponded) {
                showVouchers(null);
            }
        }
    }


    private void loadVouchers(boolean forceRefresh) {
        refreshLayout.setRefreshing(true);
        JsonDownloader task = new JsonDownloader(app, uuid, forceRefresh);
        // The listener is set before execute so the result comes back to this fragment. Each call
        // creates a new task.
        task.listener = this;
        task.execute(parameter);
    }

    private void updateAdapter() {
        // && binds tighter than ||, so a placeholder Voucher(null) is appended when there are no
        // entries, or when the only entry is the header. For example, a header with no vouchers
        // gives size 1, and the placeholder makes it 2.
        if (vouchers.size() == 0 || hasHeaderImage && vouchers.size() == 1) {
            vouchers.add(new Voucher(null));
        }

        // A new adapter replaces the old one on every update instead of notifying changes.
        adapter = new VoucherAdapter(vouchers, hasHeaderImage);
        recyclerView.setAdapter(adapter);

        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        LoadingIndicator.dismiss();
    }

    //=========================//
    // JsonDownloader          //
    //=========================//

    @Override
    public void onArrayLoaded(JSONArray json) {

        // Set before handling the result, so the cache fallback below draws even an empty list.
        hasResponded = true;

        if (json != null) {
            showVouchers(json);

        } else {
            // Stops the spinner here because a cache miss would not reach updateAdapter.
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            loadCachedVouchers();

        }
    }

    @Override
    public void onObjectLoaded(JSONObject json) {}
}
