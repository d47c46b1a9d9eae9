/*
 * Shows one garbage-collection district: its title, a list of collection schedules and a dialog
 * for choosing which waste variants the user wants reminders for. Cached detail and reminder JSON
 * is shown first. A DistrictDetailRequest then refreshes both, writes them back to the disk cache
 * and passes the collection dates to a ScheduleLoadTask, whose onLoaded callback fills the list
 * through showDetails. Reminders are kept as variant IDs in reminderVariantIds and matched to
 * titles through the variantNames map. The reminder dialog turns the user's choice into an add
 * request for the selected IDs and a remove request for the IDs that were dropped. Network and
 * task callbacks act only while the main activity is not paused and isResumed is true; otherwise
 * the result is ignored.
 */
package de.milerex.apps.zix0e9.modules.garbage.district.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.garbage.cache.GarbageDistrictCache;
import de.milerex.apps.zix0e9.modules.garbage.adapter.GarbageScheduleAdapter;
import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.modules.garbage.request.DistrictDetailRequest;
import de.milerex.apps.zix0e9.modules.garbage.task.ScheduleLoadTask;
import de.milerex.apps.titan.modules.garbage.api.AddRemindersRequest;
import de.milerex.apps.titan.modules.garbage.api.RemoveRemindersRequest;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.response.Responses;
import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the parsed schedule items from ScheduleLoadTask through onLoaded.
 */
public class GarbageDistrictDetailFragment extends Fragment implements
        ScheduleLoadTask.OnSchedulesLoaded {

    private static String LOG_TAG = "GarbageDistrictDetail";

    public static String EXTRA_FRAG_TITLE   = "frag_title";
    public static String EXTRA_DISTRICT_ID  = "district_id";
    public static String EXTRA_MODULE_ID  = "module_id";

    /**
     * Cache keys are built as prefix, underscore, module ID, underscore, district ID; the same
     * format is used for the reads in initViews and for every store after a request, so the two
     * must stay identical.
     */
    private static String detailCacheKey = "garbage_district_detail";
    private static String reminderCacheKey = "garbage_district_reminder";

    // Root layout
    private LinearLayout rootLayout;

    // Views
    private ApptitanTextView titleView;
    private ApptitanTextView descriptionView;
    private RecyclerView variantList;
    private ApptitanTextView reminderButton;

    /**
     * Variant IDs the user currently has reminders for; rebuilt from reminder JSON by
     * applyReminders, replaced after the dialog closes, and null until applyReminders or
     * updateSelection first runs.
     */
    private List<Integer> reminderVariantIds;
    /**
     * Maps variant ID to display name, loaded per module. Dialog item positions and
     * selectedIndices both follow this map's iteration order, so the two loops that walk it must
     * keep using the same order.
     */
    private Map<Integer, String> variantNames;

    private String fragmentTitle;
    private int districtId;
    private String districtTitle;
    private String moduleId;

    /**
     * Items shown in the list; set to an empty list when a load starts and replaced by the task's
     * result in onLoaded.
     */
    private List<ScheduleItem> schedules;

    private TitanApp app;
    private MainActivity mainActivity;
    /**
     * Cached reminder array read in initViews; the success handler in loadDetails declares its own
     * local of the same name and leaves this field unchanged.
     */
    private JSONArray reminderJson;

    /**
     * Set in onResume and cleared in onPause; every asynchronous callback checks it, so results
     * that arrive while the fragment is not in the foreground are dropped.
     */
    private boolean isResumed = false;

    /**
     * Dialog positions, in variantNames order, of the variants in reminderVariantIds; computed by
     * updateSelection and used to preselect dialog items.
     */
    private Integer[] selectedIndices;

    /**
     * Packs the title, district ID and module ID into the arguments bundle; onCreate reads them
     * back.
     */
    public static GarbageDistrictDetailFragment newInstance(String fragTitle, int districtId, String moduleId) {
        GarbageDistrictDetailFragment fragment = new GarbageDistrictDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_FRAG_TITLE, fragTitle);
        args.putInt(EXTRA_DISTRICT_ID, districtId);
        args.putString(EXTRA_MODULE_ID, moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    public GarbageDistrictDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.fragmentTitle = getArguments().getString(EXTRA_FRAG_TITLE);
            this.districtId = getArguments().getInt(EXTRA_DISTRICT_ID);
            this.moduleId = getArguments().getString(EXTRA_MODULE_ID);
        }

        // Keeps this instance and its loaded fields across configuration changes instead of
        // recreating it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_garbage_district_detail, container, false);

        this.app = TitanApp.getInstance();
        this.mainActivity = this.app.getMainActivity();

        // The indicator is dismissed by showDetails once data is shown, or by onPause.
        LoadingIndicator.show(mainActivity);
        initViews();

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResumed = false;
        // Dismissing here keeps the indicator from staying on screen when later callbacks are
        // ignored because the fragment is paused.
        LoadingIndicator.dismiss();
    }

    /**
     * Initializes the views.
     */
    private void initViews(){
        // Views
        titleView = (ApptitanTextView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_title_textview);
        descriptionView = (ApptitanTextView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_description_textview);
        reminderButton = (ApptitanTextView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_reminder_button);
        variantList = (RecyclerView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        variantList.setLayoutManager(layoutManager);
        variantList.setHasFixedSize(true);

        ConfigFileCache cache = new ConfigFileCache();
        JSONObject detailJson = cache.readJsonObject(detailCacheKey + "_" + this.moduleId + "_" + districtId);
        reminderJson = cache.readJsonArray(reminderCacheKey + "_" + this.moduleId + "_" + districtId);

        GarbageDistrictCache districtCache = new GarbageDistrictCache();
        // Variant names must be loaded before applyReminders runs, because it resolves reminder
        // titles to IDs through this map.
        this.variantNames = districtCache.loadVariantNames(this.moduleId);

        if(reminderJson != null) {
            applyReminders(reminderJson);
        }

        // Cached details let the schedule list fill before the server answers; the title is read
        // first because the task receives districtTitle.
        if(detailJson != null) {
            try {
                JSONObject districtJson = detailJson.getJSONObject("district");
                districtTitle = districtJson.getString("title");

                JSONArray collectionDatesJson = detailJson.getJSONArray("collectionDates");
                startScheduleLoader(collectionDatesJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The server is queried whether or not cached data existed.
        loadDetails();
    }

    /**
     * Shows the data on the view.
     */
    private void showDetails(){

        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderDialog();
            }
        });

        // A null or empty list is shown as one placeholder item marked empty and titled with the
        // empty-list string, so the list never appears blank.
        if(this.schedules == null) {
            this.schedules = new ArrayList<ScheduleItem>();
        }

        if(this.schedules.size() == 0) {
            ScheduleItem emptyItem = new ScheduleItem();
            emptyItem.setEmpty(true);
            emptyItem.setDistrict(getString(R.string.apptitan_empty_list_title));
            this.schedules.add(emptyItem);
        }

        GarbageScheduleAdapter adapter = new GarbageScheduleAdapter(this.schedules);

        variantList.setAdapter(adapter);

        // The heading is the localized district label, a space and districtTitle.
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(app.getResources().getString(R.string.service_garbage_district));
        titleBuilder.append(" ");
        titleBuilder.append(districtTitle);
        titleView.setString(titleBuilder.toString());

        LoadingIndicator.dismiss();
    }

    /**
     * Starts the schedule loader.
     */
    private void startScheduleLoader(JSONArray collectionDatesJson) {
        // Resets the list before the task starts, so a showDetails call made before the task
        // answers shows the placeholder rather than old items; the result arrives asynchronously
        // in onLoaded.
        schedules = new ArrayList<>();

        ScheduleLoadTask task = new ScheduleLoadTask(collectionDatesJson, this.districtId, this.districtTitle, this.moduleId);
        task.listener = this;
        task.execute("");
    }

    /**
     * Stores the IDs of the enabled reminders.
     * @param reminders - the reminder entries.
     */
    private void applyReminders(JSONArray reminders){
        if(reminders != null) {
            // Replaces the list rather than extending it, so the result reflects only the given
            // array.
            reminderVariantIds = new ArrayList<>();

            for(int i=0; i<reminders.length(); i++) {
                try {
                    // get the reminder entry
                    JSONObject jsonObject = reminders.getJSONObject(i);

                    JSONObject variant = jsonObject.getJSONObject("variant");
                    String variantTitle = variant.getString("title");

                    // Reminder entries carry the variant title rather than its ID, so the ID is
                    // found by comparing titles, and every variant with that title is added.
                    // Example: with variantNames {4: Paper, 9: Bio} and one reminder titled Bio,
                    // the list becomes [9].
                    for(Map.Entry<Integer, String> variantEntry : variantNames.entrySet()){
                        if(variantEntry.getValue().equals(variantTitle)){
                            reminderVariantIds.add(variantEntry.getKey());
                        }
                    }

                } catch (JSONException e) {
                    // A malformed entry is skipped and the remaining entries are still processed.
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadDetails(){
        // Offline, whatever is already loaded is shown, or the placeholder if nothing is.
        if(!NetworkUtil.isNetworkAvailable(this.app)) {
            Toast.makeText(this.app.getMainActivity(),
                    this.app.getMainActivity().getResources().getString(R.string.network_unavailable_short),
                    Toast.LENGTH_SHORT).show();
            showDetails();
        }
        else {
            DistrictDetailRequest districtDetailsRequest = new DistrictDetailRequest(this.app, this.districtId, this.moduleId) {
                @Override
                public void onSuccess(Responses.SuccessResponse response) {
                    // Responses that arrive while the activity is paused or this fragment is not
                    // resumed are discarded without updating caches or views.
                    if (!app.getMainActivity().isPaused()
                            && isResumed) {

                        JSONObject json = response.getJson();
                        try {
                            JSONObject districtJson = json.getJSONObject("district");
                            DiskCache dc = DiskCache.getInstance(app.getLunamas(), app);
                            // The full response is cached only after the district object has been
                            // found.
                            dc.store(detailCacheKey + "_" + moduleId + "_" + districtId, "json", json.toString().getBytes());

                            districtTitle = districtJson.getString("title");

                            JSONArray collectionDatesJson = json.getJSONArray("collectionDates");

                            JSONArray reminderJson = json.getJSONArray("reminder");

                            dc = DiskCache.getInstance(app.getLunamas(), app);
                            // The reminder array is cached separately so the next opening can
                            // preselect reminders before this request completes.
                            dc.store(reminderCacheKey + "_" + moduleId + "_" + districtId, "json", reminderJson.toString().getBytes());

                            // Reminders are applied before the schedule task starts; the list
                            // itself is redrawn when the task reports back.
                            applyReminders(reminderJson);

                            startScheduleLoader(collectionDatesJson);

                        } catch (JSONException e) {
                            // A response missing any of the required fields falls back to showing
                            // what is already loaded.
                            Log.d(LOG_TAG, "Error: " + e);
                            showDetails();
                        }
                    }
                }

                @Override
                public void onServerError(Responses.ServerErrorResponse response) {

                    if (!app.getMainActivity().isPaused()
                            && isResumed) {

                        // The message is the general error, two spaces, the schedule-specific
                        // error, a space and the retry hint.
                        String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_schedules_error) + " ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(),
                                errorMsg,
                                Toast.LENGTH_SHORT).show();
                        showDetails();
                    }
                }

                @Override
                public void onConnectionFailure(
                        Responses.ConnectionFailureResponse response) {

                    if (!app.getMainActivity().isPaused()
                            && isResumed) {

                        String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_schedules_error) + " ";
                        errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                        Toast.makeText(app.getMainActivity(),
                                errorMsg,
                                Toast.LENGTH_SHORT).show();
                        showDetails();
                    }
                }
            };

            // add request to queue
            this.app.getLunamas().getRequestQueue().add(districtDetailsRequest);
        }
    }

    /**
     * Adds the consideration date to the reminder list of the user.
     * @param variantIds - list with the IDs of the reminders to add.
     */
    private void addReminders(final List<Integer> variantIds) {
        // On success the reminder list returned by the server replaces the cached one and
        // reminderVariantIds, so local state follows the server rather than the requested IDs.
        // Failures only show a toast and leave reminderVariantIds as the dialog set it.
        AddRemindersRequest request = new AddRemindersRequest(app, districtId, variantIds, moduleId){

            @Override
            public void onSuccess(Responses.SuccessResponse response) {

                if (!app.getMainActivity().isPaused()
                        && isResumed) {

                    try {
                        JSONObject json = response.getJson();
                        JSONObject data = json.getJSONObject("data");
                        JSONArray reminder = data.getJSONArray("reminder");

                        DiskCache dc = DiskCache.getInstance(app.getLunamas(), app);
                        dc.store(reminderCacheKey + "_" + moduleId + "_" + districtId, "json", reminder.toString().getBytes());

                        applyReminders(reminder);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServerError(Responses.ServerErrorResponse response) {
                if (!app.getMainActivity().isPaused()
                        && isResumed) {

                    String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_reminder_add_error) + " ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                    Toast.makeText(app.getMainActivity(),
                            errorMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
                if (!app.getMainActivity().isPaused()
                        && isResumed) {

                    String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_reminder_add_error) + " ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                    Toast.makeText(app.getMainActivity(),
                            errorMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        this.app.getLunamas().getRequestQueue().add(request);
    }

    /**
     * Removes the consideration date from the reminder list of the user.
     * @param variantIds - list with the IDs of the reminders to remove.
     */
    private void removeReminders(final List<Integer> variantIds) {
        // Handled like addReminders: the returned reminder array overwrites the cache and
        // reminderVariantIds, and failures only show a toast.
        RemoveRemindersRequest request = new RemoveRemindersRequest(app, districtId, variantIds, moduleId){

            @Override
            public void onSuccess(Responses.SuccessResponse response) {
                if (!app.getMainActivity().isPaused()
                        && isResumed) {
                    try {
                        JSONObject json = response.getJson();
                        JSONObject data = json.getJSONObject("data");
                        JSONArray reminder = data.getJSONArray("reminder");

                        DiskCache dc = DiskCache.getInstance(app.getLunamas(), app);
                        dc.store(reminderCacheKey + "_" + moduleId + "_" + districtId, "json", reminder.toString().getBytes());

                        if (!app.getMainActivity().isPaused()
                                && isResumed) {
                            applyReminders(reminder);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onServerError(Responses.ServerErrorResponse response) {
                if (!app.getMainActivity().isPaused()
                        && isResumed) {

                    String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_reminder_remove_error) + " ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                    Toast.makeText(app.getMainActivity(),
                            errorMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
                if (!app.getMainActivity().isPaused()
                        && isResumed) {

                    String errorMsg = app.getMainActivity().getResources().getString(R.string.general_error) + "  ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.garbage_reminder_remove_error) + " ";
                    errorMsg += app.getMainActivity().getResources().getString(R.string.general_error_try_later);

                    Toast.makeText(app.getMainActivity(),
                            errorMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        this.app.getLunamas().getRequestQueue().add(request);
    }

    /**
     * Called by ScheduleLoadTask with the parsed items. The result is ignored when the fragment is
     * not in the foreground, and onPause has already dismissed the indicator by then.
     */
    @Override
    public void onLoaded(List<ScheduleItem> schedules) {
        if (!app.getMainActivity().isPaused()
                && isResumed) {

            this.schedules = schedules;
            showDetails();
        }
    }

    private void showReminderDialog(){
        // With no known variants there is nothing to choose, so only a toast is shown.
        if(variantNames.size() == 0) {
            Toast.makeText(this.app.getMainActivity(),
                    "Aktuell sind keine Müllarten verfügbar. Versuchen Sie es später erneut.",
                    Toast.LENGTH_SHORT).show();
        }
        else {
            // Recomputes the preselected positions from the current reminder IDs before the dialog
            // is built.
            updateSelection();

            final String[] variantNamesArray = new String[variantNames.size()];

            // Copies the names in map iteration order, so dialog position n is the n-th entry of
            // variantNames, the same order updateSelection counts in.
            Iterator it = variantNames.entrySet().iterator();
            int counter = 0;
            while (it.hasNext()) {
                Map.Entry<Integer, String> pair = (Map.Entry<Integer, String>)it.next();
                variantNamesArray[counter] = pair.getValue();
                counter++;
            }

            new MaterialDialog.Builder(this.app.getMainActivity())
                    .title(R.string.service_garbage_reminder_title)
                    .content(R.string.service_garbage_district_detail_dialog_description)
                    .cancelable(true)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Changes are sent whenever the dialog is dismissed, including by
                            // cancel. Offline, nothing is sent and reminderVariantIds stays
                            // unchanged.
                            if(!NetworkUtil.isNetworkAvailable(app)) {
                                Toast.makeText(app.getMainActivity(),
                                        app.getMainActivity().getResources().getString(R.string.network_unavailable_short),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Integer[] indexArray = ((MaterialDialog) dialog).getSelectedIndices();

                                List<Integer> indexList = new ArrayList<>();
                                if(indexArray != null) {
                                    Collections.addAll(indexList, indexArray);
                                }

                                List<Integer> selectedVariantIds = new ArrayList<>();
                                String variantTitle;
                                Integer currentId = -1;

                                for (Integer id : indexList) {
                                    // A dialog position is mapped back to an ID through its title;
                                    // if titles repeat, the ID of the last matching entry is used.
                                    variantTitle = variantNamesArray[id];

                                    for(Map.Entry<Integer, String> variantEntry : GarbageDistrictDetailFragment.this.variantNames.entrySet()){
                                        if(variantEntry.getValue().equals(variantTitle)){
                                            currentId = variantEntry.getKey();
                                        }
                                    }

                                    if(currentId != -1) {

                                        // Because currentId is an Integer, this removes the ID by
                                        // value, not by position, so the list ends up holding only
                                        // the previously active IDs the user deselected. Example:
                                        // old [3, 5] and selected [5, 7] give add [5, 7] and
                                        // remove [3].
                                        reminderVariantIds.remove(currentId);
                                        selectedVariantIds.add(currentId);
                                    }
                                }

                                // Every selected ID is sent to add, including ones that were
                                // already active.
                                if (selectedVariantIds.size() > 0) {
                                    addReminders(selectedVariantIds);
                                }

                                if (reminderVariantIds.size() > 0) {
                                    removeReminders(reminderVariantIds);
                                }

                                // The confirmation is shown at once, before either request has
                                // answered.
                                Toast.makeText(app.getMainActivity(),
                                        getString(R.string.service_garbage_district_detail_reminder_dialog_toast_message),
                                        Toast.LENGTH_SHORT).show();

                                // Local state becomes the selection immediately, and the request
                                // callbacks later overwrite it with the server's list. The list
                                // already handed to removeReminders is still the old object; only
                                // the field is reassigned.
                                reminderVariantIds = selectedVariantIds;

                                updateSelection();
                            }

                        }
                    })
                    .items(variantNamesArray)
                    .itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            // accept every selection change
                            return true;
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * For each reminder ID, finds its position in variantNames iteration order. Example: a map
     * iterating 4, 9, 12 and reminders [12, 4] give [2, 0]. An ID that is not in variantNames
     * leaves its slot null.
     */
    private void updateSelection(){
        // Guarantees a list, so the dialog handler can remove and count entries even when no
        // reminder data was ever applied.
        if(reminderVariantIds == null) {
            reminderVariantIds = new ArrayList<>();
        }

        selectedIndices = new Integer[reminderVariantIds.size()];

        int counter = 0;
        for (int i = 0; i < reminderVariantIds.size(); i++) {
            // counter restarts at zero for each ID and counts map entries, so it equals the
            // entry's position when the key matches.
            counter = 0;

            for(Map.Entry<Integer, String> variantEntry : this.variantNames.entrySet()) {
                if (variantEntry.getKey().equals(reminderVariantIds.get(i))) {
                    selectedIndices[i] = counter;
                }
                counter++;
            }
        }
    }
}
