/*
 * Shows a garbage district as one overview row keyed by the module uuid, followed by its next
 * clearance dates. onCreateView builds the list and, when online, sends a clearance request. On
 * success the adapter is shown, the variants are cached under the uuid, and the collection dates
 * go to a schedule task whose results arrive in onSchedulesLoaded and are appended row by row.
 * When offline, or after a server or connection error, a toast appears and only the overview row
 * is shown. Every response callback first checks that the activity is not paused and that this
 * fragment is resumed, using the flag kept by onResume and onPause.
 */
package de.milerex.apps.zix0e9.modules.garbage.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.garbage.cache.GarbageDistrictCache;
import de.milerex.apps.zix0e9.modules.garbage.clearance.NextClearanceRequest;
import de.milerex.apps.zix0e9.modules.garbage.model.GarbageDistrictItem;
import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.modules.garbage.schedule.GarbageScheduleTask;
import de.milerex.apps.zix0e9.modules.garbage.adapter3.GarbageAdapter;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.response.Responses;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageOverviewFragment extends Fragment implements GarbageScheduleTask.OnSchedulesLoadedListener
{
    private String uuid;
    private String title;

    private JSONObject itemJson;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GarbageAdapter adapter;
    /**
     * Starts with the overview item; the adapter receives this same list and appends schedule rows
     * to it.
     */
    private List<GarbageDistrictItem> items;

    private TitanApp app;
    /**
     * True between onResume and onPause; callbacks that arrive outside that window change nothing.
     */
    private boolean resumed;
    private LinearLayout rootView;
    private String moduleParameter;

    public static GarbageOverviewFragment newInstance(String fragmentTitle, JSONObject itemJsonObject)
    {
        GarbageOverviewFragment f = new GarbageOverviewFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", fragmentTitle);
        args.putString("itemJsonObject", itemJsonObject.toString());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If parsing fails, uuid and moduleParameter stay null, but the title is still read.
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

        // The retained instance keeps its fields across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_garbage_overview, container, false);
        app = TitanApp.getInstance();

        // Dismissed by showAdapter or by onPause, whichever comes first.
        LoadingIndicator.show(app.getMainActivity());

        setupRecycler();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;
        // Callbacks that arrive while paused skip showAdapter, so the indicator is dismissed here
        // instead.
        LoadingIndicator.dismiss();
    }

    private void setupRecycler()
    {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_garbage_overview_recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        initItems();
    }

    private void showAdapter()
    {
        // A new adapter over the current items on every call; collapse is false, so binds do not
        // hide the loading bar.
        adapter = new GarbageAdapter(items, false);
        recyclerView.setAdapter(adapter);
        restoreScrollPosition();
        LoadingIndicator.dismiss();
    }

    private void initItems()
    {
        items = new ArrayList<>();
        final GarbageDistrictItem appBar = new GarbageDistrictItem();
        appBar.setTitle(uuid);
        // Id 0 selects the overview layout in GarbageAdapter, and since addItem only appends, this
        // item stays at position 0.
        appBar.setId(0);
        items.add(appBar);
        requestOverview();
    }

    private void fetchSchedules(JSONArray collectionDates)
    {
        GarbageScheduleTask task = new GarbageScheduleTask(collectionDates, uuid);
        // Results come back through onSchedulesLoaded, as this fragment is the listener.
        task.listener = this;
        task.execute("");
    }

    private void requestOverview()
    {
        // When offline no request is sent: a short toast appears and the list shows only the
        // overview row.
        if (!NetworkUtil.isNetworkAvailable(app))
        {
            Toast.makeText(app.getMainActivity(), app.getMainActivity().getResources().getString(R.string.network_unavailable_short), Toast.LENGTH_SHORT).show();
            showAdapter();
        }
        else
        {
            NextClearanceRequest clearanceRequest = new NextClearanceRequest(app, uuid)
            {
                @Override
                public void onSuccess(Responses.SuccessResponse successResponse)
                {
                    if (!app.getMainActivity().isPaused() && resumed)
                    {
                        // The adapter must exist before fetchSchedules runs, because
                        // onSchedulesLoaded appends rows through it.
                        showAdapter();
                        JSONObject response = successResponse.getJson();
                        try
                        {
                            // getJSONArray throws when a key is missing, so a response without
                            // collectionDates or variants saves nothing and fetches no schedules.
                            JSONArray collectionDates = response.getJSONArray("collectionDates");
                            JSONArray variants = response.getJSONArray("variants");
                            new GarbageDistrictCache().saveVariants(uuid, variants);
                            fetchSchedules(collectionDates);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onServerError(Responses.ServerErrorResponse error)
                {
                    if (!app.getMainActivity().isPaused() && resumed)
                    {
                        // The message joins three strings, general error, schedule error and try
                        // later, with two spaces after the first and one after the second.
                        String errorString = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                        errorString += app.getMainActivity().getResources().getString(R.string.garbage_schedules_error) + " ";
                        errorString += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(), errorString, Toast.LENGTH_SHORT).show();
                        showAdapter();
                    }
                }

                @Override
                public void onConnectionFailure(Responses.ConnectionFailureResponse failureResponse)
                {
                    if (!app.getMainActivity().isPaused() && resumed)
                    {
                        String errorString = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                        errorString += app.getMainActivity().getResources().getString(R.string.garbage_schedules_error) + " ";
                        errorString += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(), errorString, Toast.LENGTH_SHORT).show();
                        showAdapter();
                    }
                }

            };
            // Enqueued on the library's request queue; the callbacks above run once it completes.
            app.getLunamas().getRequestQueue().add(clearanceRequest);
        }
    }

    private void restoreScrollPosition()
    {
        Bundle b = getArguments();
        if (b != null)
        {
            // Falls back to 0 when the key is absent; the check keeps the position inside the
            // list, so a stored 3 with only the overview row skips the scroll.
            int pos = b.getInt("last_position", 0);
            if (pos <= items.size() - 1)
            {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    @Override
    public void onSchedulesLoaded(List<ScheduleItem> garbageItems)
    {
        // Results that arrive while the activity is paused or the fragment is not resumed are
        // dropped.
        if (!app.getMainActivity().isPaused() && resumed)
        {
            // An empty result hides the clearance container and loading bar, which would otherwise
            // stay visible because no addItem call follows.
            if (garbageItems.size() == 0)
            {
                adapter.setLoadingVisible(false);
                adapter.hideLoadingBar();
            }

            for (ScheduleItem scheduleItem : garbageItems)
            {
                // Each schedule becomes an id-1 item, but GarbageAdapter still draws it as a
                // section header when its schedule is a header.
                GarbageDistrictItem item = new GarbageDistrictItem();
                item.setId(1);
                item.setSchedule(scheduleItem);
                adapter.addItem(item);
            }

        }
    }

}
