/*
 * Lists the garbage-collection districts of one module, with a search filter in the action bar. If
 * a non-empty cached district array exists it is parsed first; otherwise a loading indicator is
 * shown. A DistrictsRequest then fetches a fresh array, stores it in the disk cache and parses it
 * through a DistrictLoadTask, whose onLoaded result is drawn by showDistricts. The first visible
 * position is saved into the arguments bundle on pause and restored after each redraw. Network and
 * task callbacks act only while the main activity is not paused and isResumed is true.
 */
package de.milerex.apps.zix0e9.modules.garbage.district.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.adapter.GarbageDistrictAdapter;
import de.milerex.apps.zix0e9.modules.garbage.model.DistrictItem;
import de.milerex.apps.zix0e9.modules.garbage.request.DistrictsRequest;
import de.milerex.apps.zix0e9.modules.garbage.task.DistrictLoadTask;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.response.Responses;
import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageDistrictListFragment extends Fragment implements
        DistrictLoadTask.OnDistrictsLoaded {

    /**
     * The cache key is this prefix, an underscore and the module ID, shared by the read in
     * initView and the store after a successful request.
     */
    private static String cacheKeyPrefix = "garbage_districts";

    private LinearLayout rootLayout;

    // Views
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    /**
     * Items behind the adapter; reset to an empty list when parsing starts and replaced in
     * onLoaded.
     */
    private List<DistrictItem> districts;

    // Action Bar
    private SearchView searchView;

    private Menu menu;

    private TitanApp app;

    private String moduleId;

    /**
     * Set in onResume and cleared in onPause; callbacks check it so results that arrive in the
     * background are dropped.
     */
    private boolean isResumed = false;

    /**
     * Only the module ID is passed here; onPause later also writes the scroll position into this
     * bundle.
     */
    public static GarbageDistrictListFragment newInstance(String moduleId) {
        GarbageDistrictListFragment fragment = new GarbageDistrictListFragment();
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    public GarbageDistrictListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.moduleId = getArguments().getString("module_id");
        }

        // Keeps this instance and its loaded fields across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_garbage_district_list, container, false);

        this.app = TitanApp.getInstance();
        // Needed for onCreateOptionsMenu to be called, which is where the search view is obtained.
        setHasOptionsMenu(true);

        initView();

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The first visible row is saved in the arguments bundle so restoreScrollPosition can
        // return to it when the list is redrawn.
        if (getArguments() != null && layoutManager != null) {
            int lastItemPos = layoutManager.findFirstVisibleItemPosition();
            getArguments().putInt("last_position", lastItemPos);
        }

        LoadingIndicator.dismiss();

        isResumed = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        this.menu = menu;
        // showDistricts attaches the query listener only if this field is already set.
        searchView = (SearchView) this.menu.findItem(R.id.action_menu_search).getActionView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case R.id.action_menu_search:
                // The search item is only marked as handled here; filtering happens through the
                // query listener set in showDistricts.
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Initializes the view.
     */
    private void initView() {
        recyclerView = (RecyclerView) rootLayout
                .findViewById(R.id.fragment_garbage_district_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        ConfigFileCache cache = new ConfigFileCache();
        JSONArray districtsCache = cache.readJsonArray(cacheKeyPrefix + "_" + moduleId);

        // Only a non-empty cached array is parsed; a missing or empty one shows the loading
        // indicator until the request answers.
        if(districtsCache != null) {
            if (districtsCache.length() > 0) {
                parseDistricts(districtsCache);
            }
            else {
                LoadingIndicator.show(this.app.getMainActivity());
            }
        }
        else {
            LoadingIndicator.show(this.app.getMainActivity());
        }

        // The server is queried in every case, so the cached data is replaced once a response
        // arrives.
        fetchDistricts();
    }

    /**
     * Displays the list of districts on the view.
     */
    private void showDistricts(){

        if(this.districts == null) {
            this.districts = new ArrayList<DistrictItem>();
        }

        // An empty list gets one placeholder item marked empty and titled with the empty-list
        // string.
        if(this.districts.size() == 0) {
            DistrictItem emptyItem = new DistrictItem();
            emptyItem.setEmpty(true);
            emptyItem.setName(getString(R.string.apptitan_empty_list_title));
            this.districts.add(emptyItem);
        }

        // A new adapter is built on every redraw, and the query listener below is rebound to it.
        GarbageDistrictAdapter adapter = new GarbageDistrictAdapter(this.districts);

        recyclerView.setAdapter(adapter);

        // searchView is null until the options menu has been created, in which case no filter is
        // attached on this redraw.
        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting collapses the search view; the items were already filtered as the
                    // text changed.
                    menu.findItem(R.id.action_menu_search).collapseActionView();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change to the query text re-filters the adapter's items.
                    adapter.getFilter().filter(newText);
                    return false;
                }
            });
        }

        restoreScrollPosition();

        LoadingIndicator.dismiss();
    }

    private void restoreScrollPosition(){

        Bundle args = this.getArguments();
        if (args != null) {
            int lastPosition = args.getInt("last_position", 0);

            // Scrolls only to a position still inside the list, and the default is 0. Example: a
            // saved position of 15 with 10 items leaves the scroll unchanged.
            if (lastPosition <= districts.size() - 1) {
                layoutManager.scrollToPosition(lastPosition);
            }
        }
    }

    /**
     * Starts the data loading task to load all info from the given JSON response.
     * @param districtsJson - the JSON response.
     */
    private void parseDistricts(JSONArray districtsJson){
        // Clears the list before the task runs; the parsed items arrive asynchronously in
        // onLoaded.
        districts = new ArrayList<>();

        DistrictLoadTask dlt = new DistrictLoadTask(districtsJson, this.moduleId);
        dlt.listener = this;
        dlt.execute("");
    }

    /**
     * Requests the list of districts from the server.
     */
    private void fetchDistricts(){
        // Offline, the current items or the placeholder are shown.
        if(!NetworkUtil.isNetworkAvailable(this.app)) {
            Toast.makeText(this.app.getMainActivity(),
                    this.app.getMainActivity().getResources().getString(R.string.network_unavailable_short),
                    Toast.LENGTH_SHORT).show();

            showDistricts();
        }
        else {
            // request list of districts
            DistrictsRequest districtsRequest = new DistrictsRequest(this.app, this.moduleId) {
                @Override
                public void onSuccess(Responses.SuccessResponse response) {
                    // Responses that arrive while the activity is paused or this fragment is not
                    // resumed are dropped, together with the cache update.
                    if (!app.getMainActivity().isPaused()
                            && isResumed) {

                        JSONObject json = response.getJson();
                        try {
                            JSONArray districtsJson = json.getJSONArray("districts");
                            DiskCache dc = DiskCache.getInstance(app.getLunamas(), app);
                            // The array is cached before parsing so the next opening can show it
                            // before the request completes.
                            dc.store(cacheKeyPrefix + "_" + moduleId, "json", districtsJson.toString().getBytes());

                            parseDistricts(districtsJson);

                        } catch (JSONException e) {
                            // A response without a districts array falls back to showing the
                            // current items.
                            Log.e("TrashCalendarbyStreet", "Error: " + e);
                            showDistricts();
                        }
                    }
                }

                @Override
                public void onServerError(Responses.ServerErrorResponse response) {

                    if (!app.getMainActivity().isPaused()
                            && isResumed) {

                        // The message is the general error, two spaces, the district error, a
                        // space and the retry hint.
                        String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_district_error) + " ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(),
                                errorMsg,
                                Toast.LENGTH_SHORT).show();

                        showDistricts();
                    }
                }

                @Override
                public void onConnectionFailure(
                        Responses.ConnectionFailureResponse response) {

                    if (!app.getMainActivity().isPaused()
                            && isResumed) {

                        String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_district_error) + " ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(),
                                errorMsg,
                                Toast.LENGTH_SHORT).show();

                        showDistricts();
                    }
                }
            };

            // add request to queue
            this.app.getLunamas().getRequestQueue().add(districtsRequest);
        }
    }

    @Override
    public void onLoaded(List<DistrictItem> districts) {
        // Results from DistrictLoadTask are ignored when the fragment is not in the foreground,
        // and onPause has already dismissed the indicator by then.
        if (!app.getMainActivity().isPaused()
                && isResumed) {

            this.districts = districts;
            showDistricts();
        }
    }
}
