/*
 * Shows a web page in a WebView, with its URL and options taken from a JSON item passed through
 * the fragment arguments. newInstance stores the title and JSON as strings and onCreate parses
 * them back. onCreateView reads "parameter" as the URL and "meta" as the options, then calls
 * loadPage, which sets up request headers, the navigation bar and the WebView clients before
 * loading. The reload menu item and the home button both call loadPage again and set
 * clearHistoryOnLoad, so the start page becomes the only history entry. The navigation type
 * decides whether back presses come in through goBack, or whether a previous/home/next bar is
 * placed at the top or bottom.
 */
package de.milerex.apps.zix0e9.modules.web2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.util.DeviceIdUtil;
import de.galdebex.android.lunamas.util.NetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebModuleFragment extends Fragment implements View.OnClickListener {

    private TitanApp app;
    private JSONObject itemJson;
    private WebView webView;
    private String url;
    private LinearLayout topNavContainer;
    private LinearLayout bottomNavContainer;
    /**
     * Sets whether the reload item is shown. setupNavigation sets it to false when a bar is shown;
     * it is applied in onCreateOptionsMenu, or at once if the menu already exists.
     */
    private boolean menuVisible = true;
    private MenuItem reloadItem;
    private String title;

    /**
     * Null means loadUrl sends no extra headers; addHeaders fills the map only when meta asks for
     * it.
     */
    private Map<String,String> headers = null;
    private JSONObject meta;

    /**
     * Set just before a reload so that the next onPageFinished clears the back/forward history; it
     * is reset after one use.
     */
    private boolean clearHistoryOnLoad = false;
    /**
     * Remembers "button" mode so that onResume can register this fragment as the back handler
     * again, since onPause clears it.
     */
    private boolean buttonNavEnabled = false;

    /**
     * The JSON is stored as a string because a Bundle cannot hold a JSONObject; onCreate parses it
     * back.
     */
    public static WebModuleFragment newInstance(String title, JSONObject itemJsonObject) {
        WebModuleFragment frag = new WebModuleFragment();

        Bundle bundle = new Bundle();
        bundle.putString("fragTitle", title);
        bundle.putString("itemJsonObject", itemJsonObject.toString());
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String json = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // keep the reload item to toggle its visibility
        reloadItem = menu.findItem(R.id.action_module_web_reload);
        // The menu can be created after loadPage has already decided the visibility, so the stored
        // value is applied here.
        reloadItem.setVisible(menuVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_module_web_reload:
                LoadingIndicator.show(getActivity());
                // Reload goes through loadPage rather than webView.reload, so it returns to the
                // configured URL and rebuilds the headers and navigation from meta.
                clearHistoryOnLoad = true;
                loadPage();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout rootView  = (LinearLayout)inflater.inflate(R.layout.fragment_module_web, container, false);

        app = TitanApp.getInstance();

        // show loader indicator
        LoadingIndicator.show(app.getMainActivity());

        // retrieve parameters
        url = itemJson.optString("parameter");
        // optString returns "" for a missing "parameter", and optJSONObject returns null for a
        // missing "meta", in which case loadPage skips headers and navigation setup.
        meta = itemJson.optJSONObject("meta");

        // find WebView and containers
        webView = (WebView) rootView.findViewById(R.id.web_module_webview);
        topNavContainer = (LinearLayout) rootView.findViewById(R.id.web_module_nav_container_top);
        bottomNavContainer = (LinearLayout) rootView.findViewById(R.id.web_module_nav_container_bottom);

        // With no URL, the placeholder text is loaded as HTML. The loader is dismissed here
        // because no WebViewClient is installed yet to dismiss it when the page finishes.
        if (!app.isNotEmpty(url)) {
            String content = getActivity().getResources().getString(R.string.apptitan_empty_view_title);
            webView.loadData(content, "text/html", null);

            // hide loader
            LoadingIndicator.dismiss();
        } else {
            loadPage();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // show the fragment title
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);

        // Only "button" mode sends back presses to this fragment; the handler is set again on each
        // resume because onPause sets it to null.
        if (buttonNavEnabled) {
            app.setBackNavigationHandler(this);
        } else {
            app.setBackNavigationHandler(null);
        }

        // The onResume method is looked up by name on the WebView's runtime class and called with
        // no arguments; reflection failures are only logged.
        try {
            webView.getClass()
                    .getMethod("onResume")
                    .invoke(webView,(Object[])null);
        } catch (IllegalAccessException e) {
            Log.d("WebModuleFragment", "");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d("WebModuleFragment", "");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.d("WebModuleFragment", "");
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        app.setBackNavigationHandler(null);

        try {
            webView.getClass()
                  .getMethod("onPause")
                  .invoke(webView,(Object[])null);
        } catch (IllegalAccessException e) {
            Log.d("WebModuleFragment", "");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d("WebModuleFragment", "");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.d("WebModuleFragment", "");
            e.printStackTrace();
        }

    }

    /**
     * Called from onCreateView, the reload item and the home button. Each call applies meta again,
     * installs new clients and settings, and loads the start URL.
     */
    private void loadPage() {

        // show options menu
        setHasOptionsMenu(true);

        if (meta != null) {
            // add_web_app_info defaults to false; in that case any earlier header map is dropped,
            // so no extra headers are sent.
            if (meta.optBoolean("add_web_app_info", false)) {
                addHeaders();
            } else {
                headers = null;
            }

            // The null fallback passes null when the key is missing, and setupNavigation treats
            // null as "none".
            setupNavigation(meta.optString("navigation_type_android", null));
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // After any finished page but the offline message itself, a lost connection
                // replaces the content with an offline message.
                if (!NetworkUtil.isNetworkAvailable(app) && !url.startsWith("data:")) {

                    String content = "<p><h1>"
                            + getActivity().getResources().getString(R.string.network_unavailable_long)
                            + "</h1></p>";
                    webView.loadData(content, "text/html", null);
                }

                // History is cleared only after the new page has finished loading, so the start
                // page becomes the only entry. The flag is reset first, so later navigations keep
                // their history.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    webView.clearHistory();
                }
                // The loader is dismissed after every finished page, including the offline
                // message.
                LoadingIndicator.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ExternalIntents externalIntents = new ExternalIntents();
                if( url.startsWith("tel:") )
                    externalIntents.dial((MainActivity)getActivity(), url.replace("tel:", ""));
                else if( url.startsWith("mailto:") )
                    externalIntents.sendEmail((MainActivity)getActivity(), "", url.replace("mailto:",""), "", null);
                else if( url.startsWith("http:") || url.startsWith("https:")){
                    view.loadUrl(url);
                }
                return true;
            }
        } );

        // These settings are applied again on each loadPage, together with the new clients.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setHorizontalScrollBarEnabled(false);

        // When headers is null, only the URL is passed and no extra headers are added.
        webView.loadUrl(url, headers);
    }

    /**
     * Builds the identification headers sent with the start URL. If the package lookup fails, the
     * app version header is sent as an empty string.
     */
    private void addHeaders() {
        PackageInfo pInfo = null;
        try {
            pInfo = app.getMainActivity().getPackageManager().getPackageInfo(app.getMainActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = pInfo != null ? pInfo.versionName : "";

        headers = new HashMap<>();
        headers.put("Appadmin-Device-ID", DeviceIdUtil.getDeviceGuid(app.getLunamas().getAppContext()));
        headers.put("Appadmin-Device-OS-Name", "android");
        headers.put("Appadmin-Device-OS-Version", Build.VERSION.RELEASE);
        headers.put("Appadmin-Device-Locale", Locale.getDefault().toString());
        headers.put("Appadmin-Device-Model", Build.MODEL);
        headers.put("Appadmin-App-Version", version);
        // The core version header is a fixed string and does not depend on the installed package
        // version.
        headers.put("Appadmin-App-Core-Version", "2.3.5");
    }

    /**
     * Everything is reset first, so repeated calls on reload don't stack bars or leave an old back
     * handler. A new bar is inflated on each call, and its three buttons report to onClick.
     */
    private void setupNavigation(String navType) {
        topNavContainer.setVisibility(View.GONE);
        topNavContainer.removeAllViews();
        bottomNavContainer.setVisibility((View.GONE));
        bottomNavContainer.removeAllViews();
        app.setBackNavigationHandler(null);

        buttonNavEnabled = false;
        menuVisible = true;

        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.web_navbar, null, false);
        ImageView previousView = (ImageView) convertView.findViewById(R.id.webview_nav_previous);
        ImageView homeView = (ImageView) convertView.findViewById(R.id.webview_nav_home);
        ImageView nextView = (ImageView) convertView.findViewById(R.id.webview_nav_next);

        previousView.setOnClickListener(this);
        homeView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        // a missing navigation type means no navigation bar
        switch (navType != null ? navType : "none") {
            // "button" shows no bar and keeps the reload item. "top" and "bottom" add the bar
            // there and hide the reload item. Any other value, e.g. "left", falls to the default
            // and shows no bar.
            case "button":
                buttonNavEnabled = true;
                app.setBackNavigationHandler(this);
                break;

            case "top":
                topNavContainer.addView(convertView);
                topNavContainer.setVisibility(View.VISIBLE);
                menuVisible = false;
                break;

            case "bottom":
                bottomNavContainer.addView(convertView);
                bottomNavContainer.setVisibility(View.VISIBLE);
                menuVisible = false;
                break;

            case "none":
            default:
                break;
        }

        // reloadItem is null until onCreateOptionsMenu runs, and that method then applies
        // menuVisible itself.
        if (reloadItem != null){
            reloadItem.setVisible(menuVisible);
        }

        // The bar takes its background color from the app theme.
        convertView.setBackgroundColor(app.getThemeApplier().getBarColor());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Previous and next do nothing when the history has no page in that direction.
            case R.id.webview_nav_previous:
                if (webView.canGoBack()){
                    webView.goBack();
                }
                break;

            // Home works like the reload item: it goes back to the start URL and clears the
            // history once that page has loaded.
            case R.id.webview_nav_home:
                LoadingIndicator.show(app.getMainActivity());
                clearHistoryOnLoad = true;
                loadPage();
                break;

            case R.id.webview_nav_next:
                if (webView.canGoForward()){
                    webView.goForward();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Registered as the back handler only in "button" mode. It goes back one page and returns
     * true, or returns false when there is no page to go back to, leaving the press unhandled.
     */
    public boolean goBack() {
        boolean handled = webView.canGoBack();
        if (handled) {
            webView.goBack();
        }
        return handled;
    }
}
