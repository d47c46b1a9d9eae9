/*
 * Shows one event on its own screen. A factory packs the event's JSON and its start and end dates
 * into the fragment arguments, onCreate rebuilds an EventItem from them, and onCreateView inflates
 * the layout, binds its views and fills them from that item. The image and description are hidden
 * when missing, and the location and link are shown only when present. Date lines are labelled
 * differently depending on whether both dates are known and whether the event is full-day. The
 * title from the arguments is put into the action bar on every resume.
 */
package de.milerex.apps.zix0e9.modules.eventdetail;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.modules.events.model.EventItem;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  EventDetail Screen as a Fragment
 */
public class EventDetailFragment extends Fragment {

    /**
     * Set in onCreateView and read by showEvent, so it exists only once the view has been created.
     */
    private TitanApp app;
    private String title;
    private EventItem event;

    private ApptitanTextView titleView;
    private ApptitanTextView startDateView;
    private ApptitanTextView endDateView;
    private ApptitanTextView locationView;
    private ApptitanTextView descriptionView;
    private ApptitanButtonFlat linkButton;

    private TitanImageView imageView;

    public EventDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment EventDetailFragment.
     */
    public static EventDetailFragment newInstance(String fragTitle, EventItem event) {
        EventDetailFragment fragment = new EventDetailFragment();
        // Arguments are kept when the fragment is re-created, so the event travels as a JSON
        // string plus the two dates as Serializable values rather than as an object reference.
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("eventlistitem", event.getJson().toString());
        args.putSerializable("eventlistitemstartdate", event.getStartDate());
        args.putSerializable("eventlistitemenddate", event.getEndDate());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // load Json Content from bundle
            String eventlistItemJsonStr = getArguments().getString("eventlistitem");
            try {
                // The bundle's dates are applied after construction, so the values passed to
                // newInstance are the ones this screen shows.
                event = new EventItem(getActivity(), new JSONObject(eventlistItemJsonStr), false, false);
                event.setEndDate((Date)getArguments().getSerializable("eventlistitemenddate"));
                event.setStartDate((Date)getArguments().getSerializable("eventlistitemstartdate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Kept for onResume, which puts it in the action bar.
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ScrollView view = (ScrollView) inflater.inflate(R.layout.fragment_module_event_detail, container, false);
        app = TitanApp.getInstance();
        // The views have to be bound before showEvent writes into them.
        bindViews(view);
        showEvent();

        return view;
    }

    private void bindViews(ScrollView view) {
        imageView = (TitanImageView) view.findViewById(R.id.event_detail_image_view);

        descriptionView = (ApptitanTextView) view.findViewById(R.id.event_detail_description);

        titleView = (ApptitanTextView) view.findViewById(R.id.event_detail_title);
        startDateView = (ApptitanTextView) view.findViewById(R.id.event_detail_date_start);
        endDateView = (ApptitanTextView) view.findViewById(R.id.event_detail_date_end);
        locationView = (ApptitanTextView) view.findViewById(R.id.event_detail_location);
        linkButton = (ApptitanButtonFlat) view.findViewById(R.id.event_detail_link_button);

    }

    private void showEvent() {

        String imageFileId = event.getFileId();
        // The image is shown only when the file id passes app.isNotEmpty; it is scaled to width
        // and fitted centred. Otherwise the view is removed from the layout.
        if (app.isNotEmpty(imageFileId)) {
            imageView.setVisibility(View.VISIBLE);

            final String imageUrl = ImageUrlHelper.resolveImageUrl(imageFileId, ImageScale.SCALE_TO_WIDTH);

            imageView.setImageUrl(imageUrl).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
        } else {
            imageView.setVisibility(View.GONE);
        }

        String startDateBaseKey = app.getResources().getString(R.string.event_detail_date_from);
        String endDateBaseKey = app.getResources().getString(R.string.event_detail_date_to);

        // With both dates, each line gets its label, a space and the formatted date, for example
        // the from-label followed by the start. Full-day events use app.formatDate(date, true)
        // instead of the item's own formatting.
        if (event.getStartDate() != null && event.getEndDate() != null) {

            String start = event.formatStart();
            String end = event.formatEnd();

            if (event.isFullTime()) {
                start = app.formatDate(event.getStartDate(), true);
                end = app.formatDate(event.getEndDate(), true);
            }

            startDateView.setText(startDateBaseKey + " " + start);
            endDateView.setText(endDateBaseKey + " " + end);
            endDateView.setVisibility(View.VISIBLE);

        } else {
            // With a date missing, the start text is shown without a label. For a full-day event
            // the end line shows the full-day string instead of a date; otherwise the end view
            // keeps the visibility the layout gives it.
            String start = event.formatStart();

            if (event.isFullTime()) {
                start = app.formatDate(event.getStartDate(), true);
                endDateView.setText(getString(R.string.event_detail_full_day));
                endDateView.setVisibility(View.VISIBLE);
            }

            startDateView.setText(start);
        }

        if (event.getTitle() != null) {

            // The title takes the theme's bar color.
            int defaultColor = app.getThemeApplier().getBarColor();
            titleView.setTextColor(defaultColor);

            titleView.setText(event.getTitle());
        }

        String description =  event.getDescription();

        if(description != null) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Builds up to four lines separated by \r\n: location, street, zip and city joined by a
        // space, then country. Example: location "Hall" and zip "12345" with no city give
        // "Hall\r\n12345 \r\n", which trim turns into "Hall\r\n12345".
        String location = "";

        if (event.getLocation() != null) {
            location += event.getLocation()+"\r\n";
        }

        if (event.getStreet() != null) {
            location += event.getStreet()+"\r\n";
        }

        if (event.getZipCode() != null || event.getCity() != null) {
            location += (event.getZipCode() != null ? event.getZipCode() : "") + " ";
            location +=  (event.getCity() != null ? event.getCity() : "")+"\r\n";
        }

        if (event.getCountry() != null) {
            location += event.getCountry()+"\r\n";
        }


        // The location view is never hidden here, so with no address it keeps whatever visibility
        // the layout gives it.
        if (app.isNotEmpty(location)) {
            locationView.setText(location.trim());
            locationView.setVisibility(View.VISIBLE);
        }

        if(event.getLink() != null) {
            linkButton.setVisibility(View.VISIBLE);

            // The button shows the link itself, and a click opens it through ExternalIntents using
            // the main activity.
            linkButton.setText(event.getLink());

            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ExternalIntents().openWeb(app.getMainActivity(), event.getLink());
                }
            });
        }

    }

    /**
     * Runs on every resume, including when the user comes back from a later screen, so the action
     * bar shows this event's title again.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

}
