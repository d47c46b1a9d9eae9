/*
 * Shows the legal information page: address lines with contact buttons, an optional description,
 * an optional reseller block and device details. It shows the cached JSON from onCreateView,
 * downloads on each resume and on pull-to-refresh, and falls back to the cache when a download
 * returns null. loadLegalInfo stores the JSON and looks up the views, and fillViews sets their
 * text and visibility and then clears the refresh spinner and the loading indicator.
 * setupClickListeners connects the buttons to ExternalIntents actions, which read the stored JSON
 * at the moment of the tap.
 */
package de.milerex.apps.zix0e9.modules.legal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.uielements.ApptitanButton;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.util.DeviceIdUtil;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is retained across activity recreation (see newInstance), so its fields outlive a
 * configuration change while its views are rebuilt in onCreateView.
 */
public class LegalFragment extends Fragment implements JsonDownloader.JsonResultListener {

    private LinearLayout rootView;
    private String fragmentTitle;
    private TitanApp app;
    private TitanImageView resellerImage;
    private String uuid;
    private String parameter;
    private SwipeRefreshLayout refreshLayout;
    private ApptitanButton resellerButton;
    private ApptitanButtonFlat phoneButton;
    private ApptitanButtonFlat mailButton;
    private ApptitanButtonFlat webButton;
    private LinearLayout buttonSeparator;
    private ApptitanTextView informationText;
    private ApptitanTextView description;
    private ApptitanTextView resellerName;
    private ApptitanTextView resellerSlogan;
    /**
     * The last JSON passed to loadLegalInfo. The phone, mail and web handlers read from it when
     * tapped, so they use the most recent load.
     */
    private JSONObject legalInfo;
    /**
     * Set by fillViews from the reseller key. The reseller button's handler builds its address
     * from this object's host.
     */
    private JSONObject reseller;
    /**
     * Created in onCreateView before any content is loaded, because the click handlers call
     * through it.
     */
    private ExternalIntents contactActions;
    /**
     * Looked up again on every loadLegalInfo call, including the null case, where it is hidden.
     */
    private LinearLayout infoContainer;
    private LinearLayout descriptionContainer;
    private LinearLayout resellerContainer;


    public LegalFragment() {
    }

    /**
     * The JSON goes into the arguments as a string and is parsed in onCreate. Retaining the
     * instance keeps the parsed uuid and parameter across activity recreation.
     */
    public static LegalFragment newInstance(String title, JSONObject json) {
        LegalFragment fragment = new LegalFragment();
        Bundle args = new Bundle();

        args.putString("fragTitle", title);
        args.putString("itemJsonObject", json.toString());

        fragment.setArguments(args);
        // Passing true to setRetainInstance on the new fragment before it is returned.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String jsonAsString = getArguments().getString("itemJsonObject");

            // On a parse error, uuid and parameter stay null and only the title is read.
            try {
                JSONObject json = new JSONObject(jsonAsString);
                uuid = json.optString("uuid");
                parameter = json.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fragmentTitle = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_legal, container, false);
        // app and contactActions must exist before loadCachedLegal runs, because rendering and the
        // click handlers use them.
        app = TitanApp.getInstance();
        contactActions = new ExternalIntents();

        // immediately load the current content
        loadCachedLegal();

        // Looked up after the cached load, so refreshLayout is still null during that first
        // fillViews. This is why fillViews and onObjectLoaded check it.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always forces a new download. The spinner is stopped later, either by
                // fillViews or by the null branch of onObjectLoaded.
                fetchLegal(true);
            }
        });

        // show loading indiactor until actual data is loaded (if necessary)
        LoadingIndicator.show(app.getMainActivity());

        // return the filled view
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().setTitle(fragmentTitle);

        // Runs on each resume without forcing an update, so returning to this screen also requests
        // the content again.
        fetchLegal(false);
    }

    private void loadLegalInfo(JSONObject legalJson) {

        // Speichern des Objects
        this.legalInfo = legalJson;

        // Container
        infoContainer = (LinearLayout) rootView.findViewById(R.id.info_container);

        // For null, the info block is hidden, and fillViews still runs so the device info appears
        // and the loading state ends.
        if (legalJson == null) {
            infoContainer.setVisibility(View.GONE);
            fillViews(legalJson);
            return;
        } else {
            // Declarations
            ApptitanTextView responsibiltyTitle;

            // Referenzen aufbauen
            responsibiltyTitle = (ApptitanTextView) rootView.findViewById(R.id.legal_responsibilty_title_text_view);
            // The lookups run again on every load with data, because fillViews and
            // setupClickListeners need all of these fields set first.
            informationText = (ApptitanTextView) rootView.findViewById(R.id.legal_informations);
            buttonSeparator = (LinearLayout) rootView.findViewById(R.id.legal_button_seperator);
            phoneButton = (ApptitanButtonFlat) rootView.findViewById(R.id.legal_phone_button);
            mailButton = (ApptitanButtonFlat) rootView.findViewById(R.id.legal_mail_button);
            webButton = (ApptitanButtonFlat) rootView.findViewById(R.id.legal_web_button);
            descriptionContainer = (LinearLayout) rootView.findViewById(R.id.legal_description_container);
            description = (ApptitanTextView) rootView.findViewById(R.id.legal_description);
            resellerContainer = (LinearLayout) rootView.findViewById(R.id.reseller_container);
            resellerName = (ApptitanTextView) rootView.findViewById(R.id.legal_reseller_name);
            resellerSlogan = (ApptitanTextView) rootView.findViewById(R.id.legal_reseller_slogan);
            resellerImage = (TitanImageView) rootView.findViewById(R.id.legal_reseller_imageview);
            resellerButton = (ApptitanButton) rootView.findViewById(R.id.legal_reseller_web_button);

            // Informationen setzen
            fillViews(legalJson);

            // Listener setzen
            setupClickListeners();
        }

    }

    /**
     * Each part sets both its visible and its hidden state, because the same views are filled
     * again when a download follows the cached load.
     */
    private void fillViews(JSONObject json) {
        // Wenn Json vorhanden ist, Infos anzeigen
        if (json != null) {
            // Content
            String informations = "";
            // Non-empty fields are joined with a newline after each one. For example, a line1 of
            // "Main St 1" and a phone of "123" give "Main St 1\n123\n".
            if (app.isNotEmpty(json.optString("line1")))
                informations += json.optString("line1") + "\n";
            if (app.isNotEmpty(json.optString("line2")))
                informations += json.optString("line2") + "\n";
            if (app.isNotEmpty(json.optString("line3")))
                informations += json.optString("line3") + "\n";
            if (app.isNotEmpty(json.optString("line4")))
                informations += json.optString("line4") + "\n";
            if (app.isNotEmpty(json.optString("line5")))
                informations += json.optString("line5") + "\n";
            if (app.isNotEmpty(json.optString("phone")))
                informations += json.optString("phone") + "\n";
            if (app.isNotEmpty(json.optString("mail")))
                informations += json.optString("mail") + "\n";
            if (app.isNotEmpty(json.optString("web")))
                informations += json.optString("web") + "\n";

            informationText.setText(informations);

            // Each part is shown again when a later load (the download after the cache) has it.
            if (app.isNotEmpty(json.optString("text"))) {
                description.setText(json.optString("text"));
                descriptionContainer.setVisibility(View.VISIBLE);
            } else
                descriptionContainer.setVisibility(View.GONE);

            // The separator is hidden only when none of the phone, mail or web buttons is shown.
            boolean hideSeparator = true;

            if (!app.isNotEmpty(json.optString("phone"))) {
                phoneButton.setVisibility(View.GONE);
            } else {
                phoneButton.setVisibility(View.VISIBLE);
                hideSeparator = false;
            }


            if (!app.isNotEmpty(json.optString("mail"))) {
                mailButton.setVisibility(View.GONE);
            } else {
                mailButton.setVisibility(View.VISIBLE);
                hideSeparator = false;
            }

            if (!app.isNotEmpty(json.optString("web"))) {
                webButton.setVisibility(View.GONE);
            } else {
                webButton.setVisibility(View.VISIBLE);
                hideSeparator = false;
            }

            if (hideSeparator)
                buttonSeparator.setVisibility(View.GONE);
            else
                buttonSeparator.setVisibility(View.VISIBLE);


            // Wenn Reseller vorhanden ist, Reseller anzeigen
            reseller = json.optJSONObject("reseller");
            // Without a reseller object, the whole reseller block is hidden.
            if (reseller != null) {
                resellerContainer.setVisibility(View.VISIBLE);
                // Declaration
                String resellerString = "Erstellt mit " + reseller.optString("name");
                // The name appears after the fixed prefix "Erstellt mit ".
                resellerName.setString(resellerString);
                String resellerSloganString = reseller.optString("slogan");
                this.resellerSlogan.setString(resellerSloganString);
                resellerButton.setTitleText(reseller.optString("host"));
                // The host becomes the button title, and the button is then set to GONE.
                resellerButton.setVisibility(View.GONE);

                if (app.isNotEmpty(reseller.optString("logo")) && app.isNotEmpty(reseller.optString("host"))) {
                    String resellerLogo = reseller.optString("logo");
                    String resellerLogoURL = "http://" + reseller.optString("host") + "/" + resellerLogo;

                    resellerImage.setVisibility(View.VISIBLE);


                    ImageUrlHelper.resolveImageUrl(resellerLogoURL, ImageScale.SCALE_TO_WIDTH);

                    resellerImage.setImageUrl(resellerLogoURL)
                            .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            .load();

                } else {
                    resellerImage.setVisibility(View.GONE);
                }
            } else {
                resellerContainer.setVisibility(View.GONE);
            }
        } else {
            // Daten wurden nicht gefunden
            resellerContainer.setVisibility(View.GONE);
            infoContainer.setVisibility(View.GONE);
        }
        // Device info is shown, and the loading state ends, for both null and non-null input.
        showDeviceInfo();

        // refreshLayout is null when this runs from the cached load inside onCreateView.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);

        // hide loading indicator (if necessary)
        LoadingIndicator.dismiss();
    }

    /**
     * Builds five lines: the device model, the Android release with its API level, the app version
     * name (empty if the package lookup fails), a fixed core version and the generated device id.
     */
    private void showDeviceInfo() {

        // DEVICE INFO
        ApptitanTextView deviceInfoTextView = (ApptitanTextView) rootView.findViewById(R.id.devinfo);

        // gets the app version
        String appVersion = "";
        PackageInfo info = null;
        try {
            info = app.getMainActivity().getPackageManager().getPackageInfo(app.getMainActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            appVersion = info.versionName;
        }

        // gets the generated id of the device
        String deviceId = DeviceIdUtil.getDeviceGuid(app.getLunamas().getAppContext());

        String deviceInfoString = "Gerät: " + Build.MODEL + "\n";
        deviceInfoString += "Android-Version " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
        deviceInfoString += "App-Version: " + appVersion + "\n";
        deviceInfoString += "Core-Version: 2.3.5\n";
        deviceInfoString += "ID: " + deviceId + "\n";

        deviceInfoTextView.setText(deviceInfoString);
    }

    /**
     * Called only for non-null JSON, after the views have been looked up. The handlers read
     * legalInfo and reseller when tapped, not when they are set up.
     */
    private void setupClickListeners(){
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactActions.dial(app.getMainActivity(), legalInfo.optString("phone"));
            }
        });
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactActions.sendEmail(app.getMainActivity(), "", legalInfo.optString("mail"), null, null);

            }
        });
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    contactActions.openWeb(app.getMainActivity(), legalInfo.optString("web"));
            }
        });
        resellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactActions.openWeb(app.getMainActivity(), "http://" + reseller.optString("host"));
            }
        });

    }

    /**
     * fetch the content from disk cache and display it, if available
     */
    private void loadCachedLegal() {
        // An empty cache changes nothing, which leaves the loading indicator for the download
        // result to dismiss.
        JSONObject json = new ConfigFileCache().readJsonObject(uuid);
        if (json != null) {
            loadLegalInfo(json);
        }
    }

    /**
     * fetch fresh content from the server
     */
    private void fetchLegal(boolean forceUpdate) {
        JsonDownloader downloader = new JsonDownloader(app, uuid, forceUpdate);
        downloader.listener = this;
        downloader.execute(parameter);
    }

    /**
     * received the fresh content from ({@link #fetchLegal(boolean)})
     */
    @Override
    public void onObjectLoaded(JSONObject json) {
        // A null result ends the loading indicator and the pull spinner directly, then shows the
        // cached copy if there is one.
        if (json != null) {
            loadLegalInfo(json);
        } else {
            LoadingIndicator.dismiss();
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            loadCachedLegal();
        }
    }

    /**
     * This page only uses object results, so array results are dropped.
     */
    @Override
    public void onArrayLoaded(JSONArray json) {
        // ignored
    }


}
