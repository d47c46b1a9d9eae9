package de.milerex.apps.zix0e9.modules.route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.melnykov.fab.FloatingActionButton;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteFragment extends Fragment implements JsonDownloader.JsonResultListener {

    private String title;
    private String uuid;
    private String parameter;
    private JSONObject itemJson;
    private SwipeRefreshLayout root;
    private SwipeRefreshLayout refreshLayout;

    private TitanApp app;

    private TitanImageView headerImage;
    private TitanImageView mapImage;
    private ApptitanTextView titleView;
    private ApptitanTextView addressView;
    private FloatingActionButton navigateButton;

    private double lat;
    private double lng;

    private boolean dataReceived;

    /**
     * create new instance of {@link RouteFragment} class
     *
     * @param itemJson  json metadata object
     * @return fragment instance
     */
    public static RouteFragment newInstance(String title, JSONObject itemJson) {
        RouteFragment f = new RouteFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", itemJson.toString());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString("fragTitle");
            String itemJsonString = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(itemJsonString);
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * create the fragment view hierarchy
     * @param inflater  the layout inflater
     * @param container the system provided view container
     * @param savedInstanceState    the saved state bundle
     * @return the root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_module_route, container, false);
        app = TitanApp.getInstance();

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRoute(true);
            }
        });

        // show loading indicator
        LoadingIndicator.show(app.getMainActivity());

        // init the views
        initViews();

        // load the cached route detail
        loadRoute();

        // init the metadata header image if available
        try {
            JSONObject metaJsonObject = itemJson.getJSONObject("meta");
            if (metaJsonObject != null) {
                loadHeaderImage(metaJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * initialize fields for view elements
     */
    private void initViews() {
        headerImage = (TitanImageView) root.findViewById(R.id.route_detail_header_image);
        mapImage = (TitanImageView) root.findViewById(R.id.route_map_image);
        titleView = (ApptitanTextView) root.findViewById(R.id.route_title);
        addressView = (ApptitanTextView) root.findViewById(R.id.route_address);
        navigateButton = (FloatingActionButton) root.findViewById(R.id.route_navigate_button);
    }

    /**
     * load the header image of the metadata if available
     * @param metaJsonObject the metadata json object
     */
    private void loadHeaderImage(JSONObject metaJsonObject) {
        JSONObject headerImageJson = metaJsonObject.optJSONObject("header_image");
        if (headerImageJson != null) {
            String imgSrc = headerImageJson.optString("src", null);
            if (imgSrc != null) {
                // we need to resolve the image source url
                String resolvedImgSrc = ImageUrlHelper.resolveImageUrl(imgSrc, ImageScale.SCALE_TO_WIDTH);
                headerImage.setImageUrl(resolvedImgSrc)
                        .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .load();
            }

        }
    }

    /**
     * load route detail data to view elements
     * @param jsonObject the route detail json object, may be null
     */
    private void bindRoute(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing coordinate becomes -1, which marks it as unknown below, so a real latitude
            // or longitude of exactly -1 is treated as missing too.
            lat = jsonObject.optDouble("lat", -1);
            lng = jsonObject.optDouble("lng", -1);
            int zoom = jsonObject.optInt("zoom", 14);

            // The placeholder comes from the app, so a result that arrives after the user left
            // the screen does not need the detached fragment's context.
            String title = jsonObject.optString("name", app.getString(R.string.route_title_placeholder));
            titleView.setText(title);

            String address = "";
            // optString with a null fallback returns null only when the key is absent, so a
            // present but empty street still adds a blank line.
            if (jsonObject.optString("street", null) != null) {
                address += jsonObject.optString("street", null) + "\r\n";
            }
            if (jsonObject.optString("zip_code", null) != null && jsonObject.optString("city", null) != null) {
                address += jsonObject.optString("zip_code", null) + " " + jsonObject.optString("city", null);
            } else if (jsonObject.optString("zip_code", null) != null) {
                address += jsonObject.optString("zip_code", null);
            } else if (jsonObject.optString("city", null) != null) {
                address += jsonObject.optString("city", null);
            }
            addressView.setText(address);

            // The static map is only loaded and shown when both coordinates are set. Otherwise the
            // map view keeps the visibility set in the layout.
            if (lat != -1 && lng != -1) {
                String mapImageSrc;
                // The lat and lng doubles are appended unformatted, so the URL holds their full
                // Java string form, e.g. 51.05,13.73.
                mapImageSrc = "http://maps.google.com/maps/api/staticmap?center="+lat+","+lng+"&zoom="+zoom+"&size=512x300&scale=2&sensor=false%22&markers=color:red|"+lat+","+lng;
                mapImage.setImageUrl(mapImageSrc).load();
                mapImage.setVisibility(View.VISIBLE);
            }


            // The button is shown only when both coordinates are set. It is bound only when route
            // data exists, so the listener reads lat and lng as they are when it is clicked, not
            // when it was bound.
            int color = app.getThemeApplier().getFontHighlight();
            navigateButton.setColorNormal(color);
            navigateButton.setVisibility(lat != -1 && lng != -1 ? View.VISIBLE : View.GONE);
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new AlertDialog.Builder(getActivity()))
                            .setMessage(R.string.poimodule_map_intent_alert_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.poimodule_map_intent_alert_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The coordinates are encoded in the query part only. The geo:
                                    // path uses them raw.
                                    Uri gmmIntentUri = Uri.parse("geo:"+lat+","+lng+"?q="+ Uri.encode(lat+","+lng)+"&z=16");
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    startActivity(mapIntent);
                                }
                            })
                            .setNegativeButton(R.string.poimodule_map_intent_alert_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).create().show();
                }
            });

        }

        // hide refresh loader view
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // hide loading indicator
        LoadingIndicator.dismiss();

    }

    /**
     * set proper action bar title
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        // Each resume starts a non-forced download, even right after the cached copy was bound in
        // onCreateView.
        fetchRoute(false);
    }

    /**
     * load json information from cache
     */
    private void loadRoute() {

        ConfigFileCache cache = new ConfigFileCache();
        // The cache key is the item uuid, which is the same key handed to JsonDownloader in
        // fetchRoute.
        JSONObject jsonObject = cache.readJsonObject(uuid);
        if (jsonObject != null) {
            bindRoute(jsonObject);
        } else {
            // With no cache, the loading UI is kept until a download has answered, so a failed
            // fetch hides it through bindRoute(null) instead of leaving it spinning.
            if (dataReceived) {
                bindRoute(null);
            }
        }
    }

    /**
     * download route detail json from parameter url
     */
    private void fetchRoute(boolean force) {
        // refreshLayout must already be set by onCreateView, or this throws. onResume and the
        // refresh listener both call it after that point.
        refreshLayout.setRefreshing(true);

        JsonDownloader downloader = new JsonDownloader(app, uuid, force);
        downloader.listener = this;
        downloader.execute(parameter);
    }

    /**
     * handle the json result and update route detail layout
     * @param result  json object (json detail description of the route)
     */
    @Override
    public void onObjectLoaded(JSONObject result) {
        // This flag must be set before loadRoute, so that an empty cache after a failed download
        // still clears the loading UI.
        dataReceived = true;
        if (result != null) {
            bindRoute(result);
        } else {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // On a null result the cached copy, if any, is shown again.
            loadRoute();
        }
    }

    @Override
    public void onArrayLoaded(JSONArray results) {

    }

}
