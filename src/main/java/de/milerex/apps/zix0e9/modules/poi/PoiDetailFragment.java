/*
 * Shows the full details of one point of interest and starts dial, mail, web or map intents from
 * them. newInstance turns the PoiItem into JSON text in the arguments, and onCreate rebuilds a
 * PoiItem from that text. onCreateView then binds every view and calls populateViews, which fills
 * each section from that item and hides sections that have no data. All tappable views share this
 * fragment as their listener, and onClick picks the action by view id, reading values again from
 * the item. onCreate must have set the item before onCreateView runs, because populateViews reads
 * it on its first line.
 */
package de.milerex.apps.zix0e9.modules.poi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.melnykov.fab.FloatingActionButton;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.poi.data.PoiItem;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every clickable view, so each view that calls setOnClickListener(this) needs
 * its id handled in onClick, or a tap on it does nothing.
 */
public class PoiDetailFragment extends Fragment implements View.OnClickListener {

	private TitanApp app;
	/**
	 * Rebuilt in onCreate from the JSON in the arguments. If parsing fails it stays null, and
	 * every later method reads it without a check.
	 */
	private PoiItem poi;
	/**
	 * Shown in the action bar each time the fragment resumes.
	 */
	private String fragTitle;
	private MainActivity mainActivity;
	/**
	 * Helper that onClick uses to start dial, mail and browser intents, with mainActivity as the
	 * context.
	 */
	private ExternalIntents contactIntents;
	private LinearLayout generalContainer;
	private RelativeLayout addressContainer;
	private LinearLayout contactContainer;
	private LinearLayout weblinkContainer;
	private TitanImageView headerImage;
	private ApptitanTextView companyTitle;
	private WebView descriptionWebView;
	private TitanImageView mapImage;
	private ApptitanTextView addressText;
	private FloatingActionButton navigationButton;
	private LinearLayout telephoneContainer;
	private LinearLayout mobileContainer;
	private LinearLayout mailContainer;
	private LinearLayout websiteContainer;
	private LinearLayout telefaxContainer;
	private ApptitanTextView telephoneText;
	private ApptitanTextView mobileText;
	private ApptitanTextView telefaxText;
	private ApptitanTextView mailText;
	private ApptitanTextView websiteText;
	/**
	 * The three link containers, not their buttons, receive the click listener, so onClick matches
	 * on the container ids.
	 */
	private LinearLayout weblinkContainer1;
	private LinearLayout weblinkContainer2;
	private LinearLayout weblinkContainer3;
	private ApptitanButtonFlat weblinkButton1;
	private ApptitanButtonFlat weblinkButton2;
	private ApptitanButtonFlat weblinkButton3;

	/**
	 * The fragment framework needs the empty public constructor to recreate the fragment, so all
	 * state travels in the arguments bundle.
	 */
	public PoiDetailFragment() {
	}

	// Create new instance
	public static PoiDetailFragment newInstance(String mFragTitle,
			PoiItem poiItem) {
		PoiDetailFragment newFragment = new PoiDetailFragment();
		Bundle args = new Bundle();
		args.putString("fragTitle", mFragTitle);
		// Only the item's JSON text is stored, so after a recreation the detail view works on a
		// rebuilt copy, not on the list's object. poiItem and its JSON must not be null.
		args.putString("poiListItem", poiItem.getJson().toString());
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String poiJsonItem = getArguments().getString("poiListItem");
            try {
				// The second argument is -1 here, while PoiListFragment builds its rows with 0, 1
				// or 2.
				poi = new PoiItem(new JSONObject(poiJsonItem), -1);
			} catch (JSONException e) {
				// A malformed JSON string is only logged, which leaves poi null.
				e.printStackTrace();
			}
        	fragTitle = getArguments().getString("fragTitle");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root element must be a ScrollView, or this cast throws.
		ScrollView rootView = (ScrollView) inflater.inflate(
				R.layout.fragment_module_poi_detail, container, false);
		app = TitanApp.getInstance();

		// Active context
		mainActivity = (MainActivity) getActivity();

		// Externl Intents
		contactIntents = new ExternalIntents();

		// bindViews must come first, because populateViews writes into the view fields it assigns.
		bindViews(rootView);
		populateViews();

		return rootView;
	}

	// Bind views to instances
	private void bindViews(ScrollView view) {
		// Each cast must match the element type in the layout, and an id missing from the layout
		// leaves its field null.
		generalContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_general_container);
		addressContainer = (RelativeLayout) view
				.findViewById(R.id.poi_detail_address_container);
		contactContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_contact_container);
		weblinkContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_weblink_container);
		headerImage = (TitanImageView) view
				.findViewById(R.id.poi_detail_header_image);
		companyTitle = (ApptitanTextView) view
				.findViewById(R.id.poi_detail_company_title);
		descriptionWebView = (WebView) view
				.findViewById(R.id.poi_detail_company_description_webview);
		mapImage = (TitanImageView) view.findViewById(R.id.poi_map_image);
		addressText = (ApptitanTextView) view
				.findViewById(R.id.poi_detail_address);
		navigationButton = (FloatingActionButton) view
				.findViewById(R.id.poi_detail_navigation_button);
		telephoneContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_telefone_container);
		telephoneText = (ApptitanTextView) view
				.findViewById(R.id.poi_detail_telephone);
		mobileContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_mobile_container);
		mobileText = (ApptitanTextView) view
				.findViewById(R.id.poi_detail_mobile);
		telefaxContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_telefax_container);
		telefaxText = (ApptitanTextView) view
				.findViewById(R.id.poi_detail_telefax);
		mailContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_mail_container);
		mailText = (ApptitanTextView) view.findViewById(R.id.poi_detail_mail);
		websiteContainer = (LinearLayout) view
				.findViewById(R.id.poi_detail_website_container);
		websiteText = (ApptitanTextView) view
				.findViewById(R.id.poi_detail_website);
		weblinkContainer1 = (LinearLayout) view
				.findViewById(R.id.poi_detail_weblinks_link1_container);
		weblinkContainer2 = (LinearLayout) view
				.findViewById(R.id.poi_detail_weblinks_link2_container);
		weblinkContainer3 = (LinearLayout) view
				.findViewById(R.id.poi_detail_weblinks_link3_container);
		weblinkButton1 = (ApptitanButtonFlat) view
				.findViewById(R.id.poi_detail_weblinks_link1);
		weblinkButton2 = (ApptitanButtonFlat) view
				.findViewById(R.id.poi_detail_weblinks_link2);
		weblinkButton3 = (ApptitanButtonFlat) view
				.findViewById(R.id.poi_detail_weblinks_link3);
	}

	/**
	 * The header image, description and address only fill their views when data exists and
	 * otherwise keep the layout's defaults. The map, contact and web link sections are hidden
	 * explicitly when empty.
	 */
	private void populateViews() {
		// App color
		int appColor = TitanApp.getInstance().getThemeApplier().getBarColor();

		// Check for header image
		String headerImageUrl = poi.getFileSrc();
		// Without a header URL, the image view keeps whatever the layout gives it.
		if (app.isNotEmpty(headerImageUrl)) {
			headerImage.setImageUrl(
					ImageUrlHelper.resolveImageUrl(headerImageUrl, ImageScale.SCALE_TO_WIDTH))
					.setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
		}

		// Set Title
		companyTitle.setText(poi.getTitle());

		// Company description
		String descriptionText = poi.getDescription();
		// The literal text "null" is treated like an empty description, so the web view is never
		// loaded with it.
		if (descriptionText != null && !descriptionText.equals("")
				&& !descriptionText.equals("null")) {
			String finalHtml = "<html><body>" + descriptionText
					+ "</body></html>";
			// The HTML is handed over as text, so "#", "%" and non-ASCII characters stay as they
			// are. The transparent background lets the fragment's own background show through.
			descriptionWebView.loadDataWithBaseURL(null, finalHtml, "text/html", "UTF-8", null);
			descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
		}

		// Maps static image
		boolean cordsHidden = poi.isMapHidden();
		if (!cordsHidden) {
			Double lat = poi.getLat();
			Double lng = poi.getLng();
			// A value of -1 in either coordinate means "no position". For example, lat 52.5 with
			// lng -1 hides the map.
			if (lat != -1 && lng != -1) {
				// The center and the red marker use the same coordinates. For lat 52.52 and lng
				// 13.4 the URL holds center=52.52,13.4 and markers=color:red|52.52,13.4, at zoom
				// 15 and 512x300 pixels with scale 2.
				String mapUrl = "http://maps.google.com/maps/api/staticmap?"
						+ "center=" + lat + "," + lng
						+ "&zoom=15&size=512x300&scale=2"
						+ "&sensor=false%22&" + "markers=color:red|" + lat + ","
						+ lng;
				mapImage.setImageUrl(mapUrl).load();
				mapImage.setOnClickListener(this);
				mapImage.setVisibility(View.VISIBLE);
			} else {
				mapImage.setVisibility(View.GONE);
			}
		} else {
			mapImage.setVisibility(View.GONE);
		}

		// Navigation Button
		navigationButton.setColorNormal(appColor);
		// The navigation button is shown only with the map preview, so it never opens the map app
		// at hidden coordinates or at the -1 "no position" marker. Its click reads the coordinates
		// directly.
		navigationButton.setVisibility(mapImage.getVisibility());
		// The listener is attached even when the button is hidden, and a hidden view receives no
		// taps.
		navigationButton.setOnClickListener(this);

		// Address
		String address = "";
		String street = poi.getStreet();
		String zip = poi.getZipCode();
		String city = poi.getCity();
		String country = poi.getCountry();

		if (street != null) {
			address += street + "\r\n";
		}

		if (zip != null && city != null) {
			address += zip + " " + city + "\r\n";
		} else if (zip != null) {
			address += zip + "\r\n";
		} else if (city != null) {
			address += city + "\r\n";
		}

		if (country != null) {
			address += country;
		}

		if (!address.equals("")) {
			// trim removes the trailing CRLF left when country is null. When all four parts are
			// null, the address view keeps its layout text and its container stays visible.
			addressText.setText(address.trim());
		}

		// Contact
		boolean showContact = false;
		String telephone = poi.getTelephone();
        String mobile = poi.getMobile();
        String telefax = poi.getTelefax();
        String mail = poi.getEmail();
        String website = poi.getLink();

        if (telephone != null) {
        	telephoneText.setText(telephone);
            telephoneText.setOnClickListener(this);
        	telephoneText.setTextColor(appColor);
        	telephoneContainer.setVisibility(View.VISIBLE);
        	showContact = true;
        }
        
        if (mobile != null) {
        	mobileText.setText(mobile);
            mobileText.setOnClickListener(this);
        	mobileText.setTextColor(appColor);
        	mobileContainer.setVisibility(View.VISIBLE);
        	showContact = true;
        }
        
        // The telefax row gets no click listener and keeps its default text colour, so it is
        // display only.
        if (telefax != null) {
        	telefaxText.setText(telefax);
        	telefaxContainer.setVisibility(View.VISIBLE);
        	showContact = true;
        }
        
        if (mail != null) {
        	mailText.setText(mail);
            mailText.setOnClickListener(this);
        	mailText.setTextColor(appColor);
        	mailContainer.setVisibility(View.VISIBLE);
        	showContact = true;
        }
        
        if (website != null) {
        	websiteText.setText(website);
            websiteText.setOnClickListener(this);
        	websiteText.setTextColor(appColor);
        	websiteContainer.setVisibility(View.VISIBLE);
        	showContact = true;
        }
        
        if (!showContact) {
        	contactContainer.setVisibility(View.GONE);
        }
        
        // Weblinks
        boolean showWeblinks = false;
        String weblinksLink1 = poi.getLinkFirstDescription();
		String weblinksLink2 = poi.getLinkSecondDescription();
        String weblinksLink3 = poi.getLinkThirdDescription();
        
        // The first link is shown for any non-null value, including empty text. The second and
        // third also reject "" and "null".
        if (weblinksLink1 != null) {
        	String weblinksTitle1 = poi.getLinkFirstTitle();
        	// With no title, the button shows the link value itself.
        	String weblinksText1 = weblinksTitle1 != null ? weblinksTitle1 : weblinksLink1;
        	weblinkButton1.setText(weblinksText1);
        	weblinkContainer1.setOnClickListener(this);
        	weblinkContainer1.setVisibility(View.VISIBLE);
        	showWeblinks = true;
        }
        
    	if (weblinksLink2 != null && !weblinksLink2.equals("") && !weblinksLink2.equals("null")) {
        	String weblinksTitle2 = poi.getLinkSecondTitle();
        	String weblinksText2 = weblinksTitle2 != null ? weblinksTitle2 : weblinksLink2;
        	weblinkButton2.setText(weblinksText2);
        	weblinkContainer2.setOnClickListener(this);
            weblinkContainer2.setVisibility(View.VISIBLE);
        	showWeblinks = true;
        }
    	
    	if (weblinksLink3 != null && !weblinksLink3.equals("") && !weblinksLink3.equals("null")) {
        	String weblinksTitle3 = poi.getLinkThirdTitle();
        	String weblinksText3 = weblinksTitle3 != null ? weblinksTitle3 : weblinksLink3;
        	weblinkButton3.setText(weblinksText3);
        	weblinkContainer3.setOnClickListener(this);
            weblinkContainer3.setVisibility(View.VISIBLE);
        	showWeblinks = true;
        }
        
        if (!showWeblinks) {
        	weblinkContainer.setVisibility(View.GONE);
        }

	}

	/**
	 * Every action reads its value again from poi rather than from the text views.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.poi_detail_navigation_button:
            // Because the dialog is not cancelable, only its two buttons close it, and only the
            // positive button leaves the app for a map app.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.poimodule_map_intent_alert_message)
                   .setCancelable(false)
                   .setPositiveButton(R.string.poimodule_map_intent_alert_yes,
                           new DialogInterface.OnClickListener() {
                       public void onClick(final DialogInterface dialog, final int id) {
                           final Double latitude = poi.getLat();
                           final Double longitude = poi.getLng();
                           final String locationTitle = poi.getTitle();
                           final String geoLoc = "geo:" + latitude + "," + longitude;
                           // The geo URI points at the coordinates. Its q parameter repeats them
                           // with the title in parentheses as a label, percent-encoded, and z=16
                           // sets the zoom level.
                           final Uri gmmIntentUri = Uri.parse(geoLoc + "?q=" + Uri.encode(latitude + "," + longitude + "(" + locationTitle + ")") + "&z=16");
                           Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                           startActivity(mapIntent);
                       }
                   })
                   .setNegativeButton(R.string.poimodule_map_intent_alert_no, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                       }
                   });
            final AlertDialog alert = builder.create();
            alert.show();
            break;
        case R.id.poi_detail_telephone:
            contactIntents.dial(mainActivity, poi.getTelephone());
            break;
        case R.id.poi_detail_mobile:
            contactIntents.dial(mainActivity, poi.getMobile());
            break;
        case R.id.poi_detail_mail:
            contactIntents.sendEmail(mainActivity, "", poi.getEmail(), null, null);
            break;
        case R.id.poi_detail_website:
            contactIntents.openWeb(mainActivity, poi.getLink());
            break;
        case R.id.poi_detail_weblinks_link1_container:
            // The "description" getters hold the URL that is opened, while the "title" getters
            // only label the buttons.
            contactIntents.openWeb(mainActivity, poi.getLinkFirstDescription());
            break;
        case R.id.poi_detail_weblinks_link2_container:
            contactIntents.openWeb(mainActivity, poi.getLinkSecondDescription());
            break;
        case R.id.poi_detail_weblinks_link3_container:
            contactIntents.openWeb(mainActivity, poi.getLinkThirdDescription());
            break;
        default:
            break;
    }
	}

    // Set Action Bar Title
	@Override
    public void onResume() {
		// The title is set on every resume, so it comes back when this fragment returns from the
		// back stack. The activity must be a MainActivity.
		super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);
    }
	    
	
}
