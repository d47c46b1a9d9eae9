/*
 * Shows one module's reminder list: cached districts are displayed first while a fresh request
 * runs, and the server reply is written back to disk and parsed in the background. Network results
 * and parsed lists all end in showItems, which adds the header and empty-state rows and attaches a
 * new GarbageAdapter. The resumed flag, set in onResume and cleared in onPause, makes every
 * asynchronous callback drop its result while the fragment is not in the foreground. The module id
 * from the arguments keys both the cache entry and the request.
 */
package de.milerex.apps.zix0e9.modules.garbage.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.garbage.adapter2.GarbageAdapter;
import de.milerex.apps.titan.modules.garbage.model.ReminderItem;
import de.milerex.apps.titan.modules.garbage.api.MyRemindersRequest;
import de.milerex.apps.zix0e9.modules.garbage.task.ReminderParseTask;
import de.milerex.apps.zix0e9.modules.garbage.task.ReminderParseTask.RemindersCallback;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageFragment extends Fragment implements RemindersCallback {

	/**
	 * Suffixed with "_" and the module id, so every module reads and writes its own cache entry.
	 */
	private static String REMINDER_KEY = "garbage_reminder";
	private static String DISTRICT_REMINDER_KEY = "garbage_district_reminder";
	private RecyclerView recyclerView;
	private String moduleId;
	private LinearLayout rootView;
	private MainActivity activity;
	private SwipeRefreshLayout refreshLayout;
	private List<ReminderItem> items;
	private TitanApp app;
	/**
	 * True only between onResume and onPause; callbacks check it, so a result arriving outside
	 * that window, including one before the first onResume, is discarded.
	 */
	private boolean resumed;

	/**
	 * @return new instance of GarbageFragment
	 */
	public static GarbageFragment newInstance(String moduleId) {

		GarbageFragment fragment = new GarbageFragment();
		Bundle args = new Bundle();
		args.putString("module_id", moduleId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			moduleId = getArguments().getString("module_id");
		}

		// Keeps this instance and its fields, such as items and moduleId, across configuration
		// changes instead of recreating the fragment.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (LinearLayout)inflater.inflate(R.layout.fragment_garbage_reminder, container, false);
		app = TitanApp.getInstance();
		activity = app.getMainActivity();

		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadReminders();
			}
		});
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		setupRecyclerView();
		ConfigFileCache cache = new ConfigFileCache();
		JSONArray cachedReminders = cache.readJsonArray(REMINDER_KEY + "_" + moduleId);

		// With a non-empty cache the cached list is parsed and shown under the swipe spinner;
		// otherwise the full-screen loading indicator covers the wait.
		if (cachedReminders != null && cachedReminders.length() > 0) {
			refreshLayout.setRefreshing(true);
			parseReminders(cachedReminders);
		} else {
			LoadingIndicator.show(app.getMainActivity());
		}

		// Runs in both cases, so the cached list only fills the screen until the server answer
		// replaces it.
		loadReminders();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides both progress indicators, since callbacks arriving while paused return early and
		// never reach showItems to dismiss them.
		LoadingIndicator.dismiss();
		refreshLayout.setRefreshing(false);
		resumed = false;
	}

	//region CONTENT LOADING

	/**
	 * Setup of the recyclerview
	 */
	private void setupRecyclerView() {

		recyclerView = (RecyclerView)rootView.findViewById(R.id.fragment_garbage_reminder_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setHasFixedSize(true);
	}

	/**
	 * Attaches the adapter to display the reminders
	 */
	private void showItems() {

		// Null until a parsed list arrives, as on an offline or failed first load.
		if (items == null) {
			items = new ArrayList<>();
		}

		// The placeholder has active set, which GarbageAdapter maps to view type 1, the empty view
		// whose message depends on network availability.
		if (items.size() == 0) {
			ReminderItem emptyViewItem = new ReminderItem();
			emptyViewItem.setActive(true);
			emptyViewItem.setDistrictName(getString(R.string.apptitan_empty_list_title));
			items.add(emptyViewItem);
		}

		// The header has added set (view type 3); checking index 0 keeps repeated calls on the
		// same list from stacking headers. Example: an empty list becomes [header, placeholder].
		if (!items.get(0).getAdded()) {
			// informational header
			ReminderItem headerItem = new ReminderItem();
			headerItem.setAdded(true);
			items.add(0, headerItem);
		}

		// A new adapter is attached on every call and wraps items itself, so edits made through
		// the adapter change this list.
		GarbageAdapter adapter = new GarbageAdapter(items);
		recyclerView.setAdapter(adapter);

		LoadingIndicator.dismiss();
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Loads the reminders and handles error states
	 */
	private void loadReminders() {

		// Offline, no request is sent: whatever list is held, or just header and placeholder, is
		// shown with a toast.
		if (!NetworkUtil.isNetworkAvailable(app)) {
			String message = app.getMainActivity().getResources().getString(R.string.network_unavailable_short);
			Toast.makeText(app.getMainActivity(), message, Toast.LENGTH_SHORT).show();
			showItems();

			return;
		}

		MyRemindersRequest request = new MyRemindersRequest(app, moduleId) {

			@Override
			public void onSuccess(de.galdebex.android.lunamas.response.Responses.SuccessResponse successResponse) {
				if (app.getMainActivity().isPaused() || !resumed) return;

				JSONObject rawJSONObject = successResponse.getJson();
				try {
					// The reply must contain a districts array; the raw array is cached before
					// parsing so the next view creation can show it at once. A missing key lands
					// in the catch and shows the current items.
					JSONArray reminders = rawJSONObject.getJSONArray("districts");
					DiskCache cache = DiskCache.getInstance(app.getLunamas(), app);
					cache.store(REMINDER_KEY + "_" + moduleId, "json", reminders.toString().getBytes());
					parseReminders(reminders);
				} catch (JSONException e) {
					showItems();
					e.printStackTrace();
				}
			}

			@Override
			public void onServerError(de.galdebex.android.lunamas.response.Responses.ServerErrorResponse serverErrorResponse) {
				if (app.getMainActivity().isPaused() || !resumed) return;


				// Same text as in onConnectionFailure: general error, reminder error and a
				// try-later hint, joined by two spaces and then one.
				String message = app.getMainActivity().getResources().getString(R.string.general_error) + "  "
								 + app.getMainActivity().getResources().getString(R.string.garbage_reminder_error)
								 + " " + app.getMainActivity().getResources().getString(R.string.general_error_try_later);
				Toast.makeText(app.getMainActivity(), message, Toast.LENGTH_SHORT).show();
				showItems();
			}

			@Override
			public void onConnectionFailure(de.galdebex.android.lunamas.response.Responses.ConnectionFailureResponse failureResponse) {
				if (app.getMainActivity().isPaused() || !resumed) return;

				String message = app.getMainActivity().getResources().getString(R.string.general_error) + "  "
								 + app.getMainActivity().getResources().getString(R.string.garbage_reminder_error)
								 + " " + app.getMainActivity().getResources().getString(R.string.general_error_try_later);
				Toast.makeText(app.getMainActivity(), message, Toast.LENGTH_SHORT).show();
				showItems();
			}
		};

		app.getLunamas().getRequestQueue().add(request);
	}

	private void parseReminders(JSONArray rawReminders) {
		// Parsing runs on a background thread; the list comes back through onRemindersLoaded on
		// the main thread.
		ReminderParseTask task = new ReminderParseTask(rawReminders, moduleId);
		task.listener = this;
		task.execute("");
	}

	@Override
	public void onRemindersLoaded(List<ReminderItem> reminders) {
		if (app.getMainActivity().isPaused() || !resumed) return;

		// The parsed list replaces items wholesale; showItems then adds the header and, if empty,
		// the placeholder to it.
		items = reminders;
		showItems();
	}

	//endregion

}
