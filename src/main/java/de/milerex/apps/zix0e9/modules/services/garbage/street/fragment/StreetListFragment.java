/*
 * Shows a searchable, fast-scrollable list of streets for one module and opens nothing itself;
 * rows come from StreetAdapter. On view creation it parses any cached street array first, then
 * shows a loading indicator and requests fresh data from the API. Both paths parse through
 * StreetLoadTask, which calls back onStreetsLoaded, and that hands the list to showStreets.
 * Network, request and parse callbacks are ignored unless the fragment is resumed, tracked by the
 * visible flag. The arguments bundle carries the module id in and the last scroll position across
 * pauses.
 */
package de.milerex.apps.zix0e9.modules.services.garbage.street.fragment;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.modules.street.adapter.StreetAdapter;
import de.milerex.apps.zix0e9.modules.services.garbage.street.task.StreetLoadTask;
import de.milerex.apps.zix0e9.modules.services.garbage.street.model.Street;
import de.milerex.apps.zix0e9.modules.services.garbage.street.request.StreetRequest;
import de.milerex.apps.zix0e9.uielements.fastScroller.FastScroller;
import de.galdebex.android.lunamas.response.Responses;
import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetListFragment extends Fragment implements StreetLoadTask.Callback {

    /**
     * Shared by the cache read in initViews and the cache write after a successful request; with
     * module id 42 both use the key garbage_streets_42.
     */
    private static String cacheKeyPrefix = "garbage_streets";
    private TitanApp app;
    private FastScroller scroller;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<Street> streets;
    private RelativeLayout rootView;
    private SearchView searchView;
    private Menu menu;
    private String moduleId;
    /**
     * True only between onResume and onPause; every asynchronous callback checks it so results
     * arriving while the screen is paused are dropped.
     */
    private boolean visible;

    /**
     * Creates the fragment with its module id in the arguments bundle, which onPause later reuses
     * to store the scroll position.
     */
    public static StreetListFragment newInstance(String moduleId) {
        StreetListFragment fragment = new StreetListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Constructor
     */
    public StreetListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the module id stays null, and the cache key and request parameter are
        // built with that null.
        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }

        // Keeps this fragment across configuration changes; its search entry comes with setHasOptionsMenu in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_garbage_street_list, container, false);

        app = TitanApp.getInstance();

        // Needed so onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.visible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores the first visible row in the arguments bundle so restoreScrollPosition can return
        // to it after the list is rebuilt.
        if (getArguments() != null && layoutManager != null) {
            int lastPosition = layoutManager.findFirstVisibleItemPosition();
            getArguments().putInt("last_position", lastPosition);
        }

        // Hides the indicator even if loading is still running, because the pending callbacks will
        // be ignored while not visible.
        LoadingIndicator.dismiss();

        this.visible = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // display searchview icon
        inflater.inflate(R.menu.search, menu);
        this.menu = menu;

        //get the view we need to handle
        searchView = (SearchView) this.menu.findItem(R.id.action_menu_search).getActionView();

        //compose search
        if (searchView != null) {
            //set a proper hint to the searchfield
            searchView.setQueryHint(getResources().getString(R.string.search_hint));

            // Typing filters the current adapter on each change; returning false leaves the
            // default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                /**
                 * Collapses the search view and lets the SearchView perform its default action.
                 */
                @Override
                public boolean onQueryTextSubmit(String query) {
                    StreetListFragment.this.menu.findItem(R.id.action_menu_search).collapseActionView();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    ((StreetAdapter) recyclerView.getAdapter()).getFilter().filter(newText);
                    return false;
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Consumes clicks on the search item so the menu action view expands without further
        // handling; other items go to the superclass.
        switch (item.getItemId()) {
            //handle what happens when the search button is clicked
            case R.id.action_menu_search:
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Method to initialize all view components
     */
    private void initViews() {
        scroller = (FastScroller) rootView.findViewById(R.id.fragment_garbage_street_scroll_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_garbage_street_list);

        // Links the fast scroller to the list so its handle tracks the list's scroll.
        scroller.setRecyclerView(recyclerView);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        ConfigFileCache configCache = new ConfigFileCache();
        // Reads the streets stored by an earlier successful request so the list can fill before
        // the network answers.
        JSONArray cachedItems = configCache.readJsonArray(cacheKeyPrefix + "_" + moduleId);

        // Cached data is only parsed here; it appears once StreetLoadTask calls onStreetsLoaded.
        if (cachedItems != null && cachedItems.length() > 0) {
            loadStreets(cachedItems);
        }

        // Shown even when cached data exists; showStreets or onPause dismisses it.
        LoadingIndicator.show(app.getMainActivity());
        fetchStreets();
    }

    /**
     * Populate the views
     */
    private void showStreets() {
        if (streets == null) {
            streets = new ArrayList<>();
        }

        // An empty result gets one placeholder row marked empty and titled with the empty-list
        // text, so the list is never blank.
        if (streets.size() == 0) {
            // There are no items in streets list. Show an empty item
            Street street = new Street();
            street.setEmpty(true);
            street.setTitle(getString(R.string.apptitan_empty_list_title));
            streets.add(street);
        }

        // A fresh adapter is built on every call, which also clears any active search filter.
        StreetAdapter adapter = new StreetAdapter(streets);
        recyclerView.setAdapter(adapter);

        restoreScrollPosition();

        // The list is shown, so the loading indicator can be dismissed.
        LoadingIndicator.dismiss();
    }

    private void restoreScrollPosition() {
        // Scroll position restoring
        Bundle bundle = getArguments();
        if (bundle != null) {
            int lastPosition = bundle.getInt("last_position", 0);
            // Skips scrolling when the stored row is past the end; a saved position 5 with 3
            // streets gives 5 <= 2, so the list stays at the top.
            if (lastPosition <= streets.size() - 1) {
                layoutManager.scrollToPosition(lastPosition);
            }
        }
    }

    private void loadStreets(JSONArray jsonArrayStreets) {
        // Cleared before parsing so a showStreets call made before the task finishes displays the
        // empty placeholder rather than stale data.
        streets = new ArrayList<>();

        StreetLoadTask streetLoadTask = new StreetLoadTask(jsonArrayStreets, moduleId);
        streetLoadTask.listener = this;
        // The task parses only the array passed to its constructor, so the single empty string
        // argument is not read.
        streetLoadTask.execute(new String[]{""});
    }

    /**
     * Query API to get all streets by id
     */
    private void fetchStreets() {
        // Try to get new street list data from the API.
        Context context = app.getMainActivity();

        // Offline, the current list is shown at once; with cached data still parsing, that is the
        // placeholder until onStreetsLoaded replaces it.
        if (!NetworkUtil.isNetworkAvailable(app)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.network_unavailable_short),
                    Toast.LENGTH_SHORT).show();
            showStreets();
        } else {
            // Anonymous subclass so the response callbacks can reach this fragment's fields and
            // methods.
            StreetRequest request = new StreetRequest(app, moduleId) {
                /**
                 * Method is called in case of successful data received.
                 */
                @Override
                public void onSuccess(Responses.SuccessResponse successResponse) {
                    if (!app.getMainActivity().isPaused() && visible) {
                        JSONObject data = successResponse.getJson();
                        try {
                            JSONArray jsonArrayStreets = data.getJSONArray("streets");

                            // Write the response to file for next time
                            DiskCache cache = DiskCache.getInstance(app.getLunamas(), app);
                            // Saves the raw street array under the same key initViews reads, so
                            // the next opening can show it before the request completes.
                            cache.store(
                                    cacheKeyPrefix + "_" + moduleId,
                                    "json",
                                    jsonArrayStreets.toString().getBytes());

                            loadStreets(jsonArrayStreets);
                        } catch (JSONException e) {
                            // A response without a streets array leaves the current list in place
                            // and still shows it, which also dismisses the indicator.
                            Log.e("TrashCalendarbyStreet", "Error: " + e);
                            showStreets();
                        }
                    }
                }

                /**
                 * Method is called in case of a server error.
                 */
                @Override
                public void onServerError(Responses.ServerErrorResponse serverErrorResponse) {
                    if (!app.getMainActivity().isPaused() && visible) {

                        // Joins three resource strings into one message; the same text is built
                        // for connection failures.
                        String toastMessage = app.getMainActivity().getResources().getString(R.string.general_error)
                                + "  "
                                + app.getMainActivity().getResources().getString(R.string.garbage_street_error)
                                + " "
                                + app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(), toastMessage, Toast.LENGTH_SHORT).show();
                        showStreets();
                    }
                }

                /**
                 * Method is called in case of a general connection failure.
                 */
                @Override
                public void onConnectionFailure(Responses.ConnectionFailureResponse connectionFailureResponse) {
                    if (!app.getMainActivity().isPaused() && visible) {

                        String toastMessage = app.getMainActivity().getResources().getString(R.string.general_error)
                                + "  "
                                + app.getMainActivity().getResources().getString(R.string.garbage_street_error)
                                + " "
                                + app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(), toastMessage, Toast.LENGTH_SHORT).show();
                        showStreets();
                    }
                }
            };
            // Enqueues the request; one of the three overridden callbacks runs when it completes.
            app.getLunamas().getRequestQueue().add(request);
        }
    }

    /**
     * Called when the streets have been parsed.
     *
     * @param newStreets the parsed streets
     */
    @Override
    public void onStreetsLoaded(List<Street> newStreets) {
        // Late results after a pause are discarded, so the list and scroll position are rebuilt
        // only while the fragment is on screen.
        if (!app.getMainActivity().isPaused() && visible) {
           this.streets = newStreets;
           showStreets();
        }
   }
}
