/*
 * Shows the web page named in the "parameter" field of a JSON item inside a WebView. The arguments
 * carry the title and the JSON as text, parsed in onCreate; onCreateView checks the URL through
 * the app, URL-decodes it and loads it, or shows an empty-view text instead. Taps on links in the
 * page are routed: tel: opens the dialer, mailto: starts an email, http and https load inside the
 * WebView, and any other scheme does nothing. The loading indicator shown in onCreateView closes
 * when a page finishes, or immediately when the URL is not valid.
 */
package de.milerex.apps.zix0e9.modules.web;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.util.ExternalIntents;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebModuleFragment extends Fragment {

    private TitanApp app;

    private JSONObject itemJson;
    private WebView webView;

    private String title;

    private String url;

    public static WebModuleFragment newInstance(String fragTitle, JSONObject itemJsonObject) {
        WebModuleFragment f = new WebModuleFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        args.putString("itemJsonObject", itemJsonObject.toString());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String jsonStringObject = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(jsonStringObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_module_weather, container, false);
        app = TitanApp.getInstance();

        LoadingIndicator.show(app.getMainActivity());

        // optString returns an empty string when "parameter" is missing, so url is not null here
        // and isValidUrl decides what happens.
        url = itemJson.optString("parameter");

        webView = (WebView) v.findViewById(de.milerex.apps.zix0e9.R.id.web_module_webview);

        if (app.isValidUrl(url)) {
            try {
                // The check above runs on the still-encoded value; decoding then turns escapes
                // such as %2F into "/" before loading. UTF-8 support is required on every Java
                // platform, so the catch is not expected to run.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    LoadingIndicator.dismiss();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                    ExternalIntents chooser = new ExternalIntents();
                    if (urlString.startsWith("tel:")) {
                        // replace removes every "tel:" in the string, leaving "tel:+49123" as
                        // "+49123" for the dialer.
                        chooser.dial((MainActivity)getActivity(), urlString.replace("tel:", ""));
                    } else if (urlString.startsWith("mailto:")) {
                        // The text after "mailto:" is passed as a single argument, with the other
                        // email fields empty or null.
                        chooser.sendEmail((MainActivity)getActivity(), "", urlString.replace("mailto:", ""), "", null);
                    } else if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
                        view.loadUrl(urlString);
                    }
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // Overview mode together with a wide viewport makes a page first appear zoomed out to
            // fit the screen width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.loadUrl(url);
        } else {
            String emptyText = getActivity().getResources().getString(R.string.apptitan_empty_view_title);
            // The WebViewClient is only set in the branch above, so no onPageFinished callback
            // arrives here and the indicator is closed directly.
            webView.loadData(emptyText, "text/html", null);
            LoadingIndicator.dismiss();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity)getActivity();
        activity.getSupportActionBar().setTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the fragment; webView is assigned in onCreateView, which
        // runs before onPause.
        webView.onPause();
    }
}
