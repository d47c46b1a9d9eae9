/*
 * Shows the events of one configured item, either as a month calendar with previous and next
 * buttons or as a flat list split by month headers, picked by the meta template. onCreateView
 * chooses the layout, wires the views and first fills the list from the on-disk cache; onResume
 * then starts a download whose result arrives in onArrayLoaded. addEvents turns the JSON array
 * into EventItem rows: in calendar mode they go to allEvents and rebuildDisplayedEvents filters
 * them to currentMonth and currentYear, in list mode they go straight to displayedEvents with
 * headers in between. refreshAdapter installs a new adapter on every call and stops the loading
 * indicators.
 */
package de.milerex.apps.zix0e9.modules.eventdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import de.milerex.apps.zix0e9.modules.eventlist.EventListAdapter;
import de.milerex.apps.zix0e9.modules.events.model.EventItem;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanButton;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.ListDividerDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventModuleFragment extends Fragment implements JsonDownloader.JsonResultListener {

  private RecyclerView                      recyclerView;
  private RecyclerView.LayoutManager        layoutManager;
  /**
   * Rows handed to the adapter, including month headers and the empty placeholder; replaced by a
   * new list on every load or month change.
   */
  private List<EventItem>                   displayedEvents;
  /**
   * Only filled in calendar mode; it is the source that the month filter runs over.
   */
  private List<EventItem>                   allEvents = new ArrayList<EventItem>();
  private TitanApp                          app;
  private SwipeRefreshLayout                refreshLayout;
  private String                            uuid;
  private String                            parameter;
  private int                               layoutId;
  private boolean                           hasHeaderImage;
  /**
   * Set once a download has answered, so that an empty cache after that shows the placeholder row
   * instead of leaving the list untouched.
   */
  private boolean                           dataLoaded;
  private String                            lastSectionTitle;
  private Handler                           handler;
  private EventModuleFragment               self;
  /**
   * Calendar month constant (0 to 11). Together with currentYear it is written back into the
   * arguments on each button press; 0 and 0 mean no month chosen yet.
   */
  private int                               currentMonth;
  private int                               currentYear;
  private SimpleDateFormat                  dateFormat;
  private ApptitanTextView                  monthLabel;
  private String                            fragmentTitle;
  private JSONObject                        itemJson;

  /**
   * The item JSON travels through the arguments as a string and is parsed back in onCreate;
   * itemObject must not be null because toString is called on it.
   */
  public static EventModuleFragment newInstance(final String title, final JSONObject itemObject) {
    final EventModuleFragment fragment = new EventModuleFragment();
    final Bundle args = new Bundle();
    args.putString("fragTitle", title);
    args.putString("itemJsonObject", itemObject.toString());

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      final String itemJsonString = getArguments().getString("itemJsonObject");
      try {
        itemJson = new JSONObject(itemJsonString);
        uuid = itemJson.optString("uuid");
        parameter = itemJson.optString("parameter");
      } catch (final JSONException e) {
        e.printStackTrace();
      }
      fragmentTitle = getArguments().getString("fragTitle");
    }
  }


  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {

    final JSONObject meta = itemJson.optJSONObject("meta");

    self = this;
    // On first creation these keys are absent, so getInt gives 0 for both, which formatMonth(true)
    // reads as unset; after a button press they restore the month that was shown.
    currentMonth = this.getArguments().getInt("current_month");
    currentYear = getArguments().getInt("current_year");

    app = TitanApp.getInstance();

    // A message with what 1 scrolls the list; the post defers the scroll until the RecyclerView
    // has handled pending layout work.
    handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {

        switch (msg.what) {
          case 1:
            // scroll to the end of the list
            recyclerView.post(new Runnable() {

              @Override
              public void run() {
                if (layoutManager != null) {
                  final int countElements = recyclerView.getAdapter().getItemCount();
                  layoutManager.scrollToPosition(countElements);
                }
              }
            });
            break;

          default:
            break;
        }
      }
    };

    // Calendar is the fallback: a missing meta or missing template keeps it, "default" keeps it,
    // and any other template value selects the plain list layout.
    layoutId = R.layout.fragment_module_event_calendar;

    if (meta != null) {
      if (meta.opt("template") != null) {
        if (meta.optString("template").equals("default")) {
          layoutId = R.layout.fragment_module_event_calendar;
        } else {
          layoutId = R.layout.fragment_module_event_list;
        }
      }
    }

    final LinearLayout v = (LinearLayout) inflater.inflate(layoutId, container, false);

    /*
     * CALENDAR
     */
    if (layoutId == R.layout.fragment_module_event_calendar) {
      // With first set to true this also sets currentMonth and currentYear to today when both are
      // still 0.
      final String month = formatMonth(true);
      this.monthLabel = (ApptitanTextView) v.findViewById(R.id.event_calendar_current_month);
      this.monthLabel.setBackgroundColor(app.getThemeApplier().getBarColor());
      this.monthLabel.setTextColor(Color.WHITE);
      this.monthLabel.setString(month);

      final ApptitanButton previousBtn = (ApptitanButton) v.findViewById(R.id.event_calendar_previous);
      previousBtn.setTitleText("<<");
      previousBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

          // Going back from January moves to December of the previous year; other months just
          // decrease by one.
          if (currentMonth == Calendar.JANUARY) {
            currentYear -= 1;
            currentMonth = Calendar.DECEMBER;
          } else {
            currentMonth -= 1;
          }

          // Stored in the arguments so a recreated view opens on the same month instead of today.
          self.getArguments().putInt("current_month", currentMonth);
          self.getArguments().putInt("current_year", currentYear);

          final String month = formatMonth(false);
          monthLabel.setString(month);
          rebuildDisplayedEvents();
        }
      });

      final ApptitanButton nextBtn = (ApptitanButton) v.findViewById(R.id.event_calendar_next);
      nextBtn.setTitleText(">>");
      nextBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

          // Going forward from December moves to January of the next year.
          if (currentMonth == Calendar.DECEMBER) {
            currentYear += 1;
            currentMonth = Calendar.JANUARY;
          } else {
            currentMonth += 1;
          }

          self.getArguments().putInt("current_month", currentMonth);
          self.getArguments().putInt("current_year", currentYear);

          final String month = formatMonth(false);
          monthLabel.setString(month);
          rebuildDisplayedEvents();
        }
      });

      this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    this.recyclerView = (RecyclerView) v.findViewById(R.id.event_module_list_view);
    this.layoutManager = new LinearLayoutManager(getActivity());
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setHasFixedSize(true);

    // Sectionline decorator
    final ListDividerDecoration itemDecoration = new ListDividerDecoration(getActivity());
    this.recyclerView.addItemDecoration(itemDecoration);

    if (meta != null) {
      if (meta.optJSONObject("header_image") != null) {
        // optString never returns null, so any header_image object sets hasHeaderImage to true.
        if (meta.optJSONObject("header_image").optString("src") != null) {
          hasHeaderImage = true;
        } else {
          hasHeaderImage = false;
        }
      } else {
        hasHeaderImage = false;
      }
    } else {
      hasHeaderImage = false;
    }


    this.refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.ptr_layout);
    this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        fetchEvents(true);
      }
    });

    // The indicator is dismissed only by refreshAdapter, so with an empty cache it stays up until
    // the download answers.
    LoadingIndicator.show(app.getMainActivity());

    // With no cache entry and no download answer yet this does nothing, so the list stays empty
    // until onArrayLoaded.
    this.loadCachedEvents();

    return v;
  }


  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragmentTitle);

    // Runs on every resume with refresh false; pull-to-refresh passes true. The flag is handed to
    // JsonDownloader unchanged.
    fetchEvents(false);
  }

  /**
   * Both lists and lastSectionTitle are reset, so a cache load followed by a network load replaces
   * rows instead of adding them twice, and the first month still gets its header.
   */
  private void addEvents(final JSONArray json) {
    this.displayedEvents = new ArrayList<EventItem>();
    this.allEvents = new ArrayList<EventItem>();
    this.lastSectionTitle = "";

    if (json != null) {
      for (int i = 0; i < json.length(); i++) {

        final JSONObject eventJson = json.optJSONObject(i);
        if (eventJson != null) {
          final EventItem item = new EventItem(getActivity(), eventJson, false, false);


          if (layoutId == R.layout.fragment_module_event_calendar) {
            // Monatsverwaltung in addEventIfInMonth()
            allEvents.add(item);
          } else {
            addSectionHeader(item);
            displayedEvents.add(item);
          }

        }
      }

      // In calendar mode the month filter runs once, after all items are collected.
      if (layoutId == R.layout.fragment_module_event_calendar) {
        rebuildDisplayedEvents();
      }
    }

    // A null array still reaches here, leaving displayedEvents empty, so refreshAdapter shows the
    // placeholder row.
    refreshAdapter();
  }


  private void loadCachedEvents() {
    final ConfigFileCache cache = new ConfigFileCache();
    final JSONArray cachedJson = cache.readJsonArray(uuid);

    if (cachedJson != null) {
      addEvents(cachedJson);
    } else if (dataLoaded) {
      addEvents(null);
    }
  }


  private void fetchEvents(final boolean refresh) {
    if (refreshLayout != null) {
      // The spinner is turned off again by refreshAdapter, or in onArrayLoaded when the download
      // gives no array.
      refreshLayout.setRefreshing(true);
    }

    final JsonDownloader downloader = new JsonDownloader(app, uuid, refresh);
    // The result comes back through onArrayLoaded; onObjectLoaded ignores object results.
    downloader.listener = this;
    downloader.execute(parameter);
  }

  private void refreshAdapter() {

    // A row with null JSON and the placeholder flag lets the adapter show an empty state; it is
    // added to displayedEvents itself.
    if (displayedEvents.size() == 0) {
      displayedEvents.add(new EventItem(getActivity(), null, false, true));
    }

    final EventListAdapter adapter = new EventListAdapter(app, R.layout.item_module_event_list, displayedEvents);
    recyclerView.setAdapter(adapter);

    if (refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }

    LoadingIndicator.dismiss();
  }

  /**
   * Calendar mode only: filters allEvents into a new list for the shown month, with no section
   * headers.
   */
  private void rebuildDisplayedEvents() {

    displayedEvents = new ArrayList<EventItem>();

    for (final EventItem e : allEvents) {
      // Only the raw JSON and parsed dates are passed; addEventIfInMonth builds a fresh EventItem
      // from them.
      addEventIfInMonth(e.getJson(), e.getStartDate(), e.getEndDate());
    }

    refreshAdapter();
  }


  /**
   * With first false this formats currentMonth and currentYear as a full German month name and the
   * year. With first true, January of year 0 (the getInt default) means unset and takes today's
   * month and year; otherwise it calls itself with false.
   */
  private String formatMonth(final boolean first) {
    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.GERMAN);

    final Calendar c = Calendar.getInstance();
    final Date date = c.getTime();

    String month = "";

    if (!first) {

      // avoid rolling over into the next month on days the target month lacks
      c.set(Calendar.DAY_OF_MONTH, 1);

      c.set(Calendar.MONTH, currentMonth);

      c.set(Calendar.YEAR, currentYear);

      month = sdf.format(c.getTime());
    } else {

      if (currentMonth != Calendar.JANUARY || currentYear != 0) {
        month = formatMonth(false);
      } else {
        currentMonth = c.get(Calendar.MONTH);
        currentYear = c.get(Calendar.YEAR);
        month = sdf.format(date); // get current month

      }
    }
    return month;
  }

  /**
   * Matches on the month of the start date, or of the end date when there is no start date. An
   * event from March 31 to April 2 shows only under March, and one with neither date never shows.
   */
  private void addEventIfInMonth(final JSONObject json, final Date startDate, final Date endDate) {
    if (json != null) {

      // Prepare the Calendar Object for the eventdate; -99999999 marks a missing date
      int month = -99999999;
      int year = -99999999;
      final Calendar eventCal = Calendar.getInstance();


      // FILTER OUT ALL UNWANTED EVENTS
      if (startDate != null) {
        eventCal.setTime(startDate);
        month = eventCal.get(Calendar.MONTH);
        year = eventCal.get(Calendar.YEAR);
      } else if (endDate != null) {
        Log.d("EventModuleFragment", "END DATE MUSS GENUTZT WERDEN!!!");
        eventCal.setTime(endDate);
        month = eventCal.get(Calendar.MONTH);
        year = eventCal.get(Calendar.YEAR);
      }

      if (month != -99999999 && year != -99999999) {

        if (currentMonth == month && currentYear == year) {
          // A new item is built so the displayed row does not share an object with allEvents; the
          // parsed dates are copied onto it.
          final EventItem item = new EventItem(getActivity(), json, false, false);
          item.setStartDate(startDate);
          item.setEndDate(endDate);

          displayedEvents.add(item);
        }
      }
    }
  }

  private void addSectionHeader(final EventItem item) {
    // Headers depend on events arriving sorted by month; an unsorted feed repeats the same month
    // header. An event without appointment_from has no label and gets no header.
    if (item.getMonthLabel() != null && !item.getMonthLabel().equals(lastSectionTitle)) {
      if (layoutId == R.layout.fragment_module_event_list) {
        final JSONObject headerJson = new JSONObject();
        try {
          headerJson.put(EventItem.KEY_TITLE, item.getMonthLabel());
        } catch (final JSONException e) {
          e.printStackTrace();
        }

        displayedEvents.add(new EventItem(getActivity(), headerJson, true, false));
        // Updated only when a header is added, so following events in the same month add no
        // header.
        this.lastSectionTitle = item.getMonthLabel();
      }
    }
  }

  @Override
  public void onObjectLoaded(final JSONObject object) {
  }

  /**
   * dataLoaded is set before either branch, so the cache fallback below can show the placeholder
   * when the cache is empty too.
   */
  @Override
  public void onArrayLoaded(final JSONArray array) {
    dataLoaded = true;
    if (array != null) {
      addEvents(array);
    } else {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
      loadCachedEvents();
    }
  }
}
