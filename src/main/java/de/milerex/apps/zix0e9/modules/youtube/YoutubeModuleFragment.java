/*
 * Shows a mobile YouTube page in a WebView, built by appending the item's "parameter" to a fixed
 * base URL. As in the web module, newInstance stores the title and item JSON as strings in the
 * arguments, onCreate parses them, and onCreateView loads the page. The reload menu item gets its
 * icon from a font glyph and reloads the current page, not the start link. Lifecycle events are
 * passed on to the WebView through invokeWebViewMethod.
 */
package de.milerex.apps.zix0e9.modules.youtube;

import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.util.IconDrawable;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeModuleFragment extends Fragment {

    private TitanApp app;
    private JSONObject itemJson;
    private WebView webView;
    private String title;

    /**
     * The JSON is stored as a string because a Bundle cannot hold a JSONObject; onCreate parses it
     * back.
     */
    public static YoutubeModuleFragment newInstance(String title, JSONObject itemJsonObject) {
        YoutubeModuleFragment frag = new YoutubeModuleFragment();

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

        // The reload item comes from the shared main menu; its icon is replaced by a drawable that
        // draws a single character in the FontAwesome asset font. The font is loaded again each
        // time the menu is created.
        MenuItem reloadItem = menu.findItem(R.id.action_module_web_reload);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAwesome.otf");
        IconDrawable iconDrawable = new IconDrawable(getActivity());
        // The code point picks the glyph from that font.
        String icon = Character.toString((char) 0xF015);
        iconDrawable.setText(icon);
        iconDrawable.setTextSize(32.0F);
        iconDrawable.setTextColor(Color.WHITE);
        iconDrawable.setTypeface(font);

        reloadItem.setIcon(iconDrawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_module_web_reload:
                LoadingIndicator.show(getActivity());
                // Unlike the web module, this reloads whatever page is currently shown and keeps
                // the history.
                webView.reload();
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
        LinearLayout rootView  = (LinearLayout)inflater.inflate(R.layout.fragment_module_youtube, container, false);

        app = TitanApp.getInstance();

        // show loader indicator
        LoadingIndicator.show(app.getMainActivity());

        // optString returns "" when "parameter" is missing, which leads to the placeholder branch
        // below.
        String url = itemJson.optString("parameter");
        // find WebView
        webView = (WebView) rootView.findViewById(R.id.youtube_module_webview);

        if (app.isNotEmpty(url)) {

            // show options menu
            setHasOptionsMenu(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {

                    // The loader is dismissed after every finished page, including later
                    // navigations.
                    LoadingIndicator.dismiss();
                }
            });

            webView.setWebChromeClient(new WebChromeClient());

            webView.getSettings().setJavaScriptEnabled(true);

            String link = "http://m.youtube.com/" + url;
            webView.loadUrl(link);
        } else {
            String content = getActivity().getResources().getString(R.string.apptitan_empty_view_title);
            webView.loadData(content, "text/html", null);
            // No WebViewClient is installed in this branch, so the loader is dismissed directly.
            LoadingIndicator.dismiss();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // show the fragment title
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);

        invokeWebViewMethod("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        invokeWebViewMethod("onPause");
    }

    /**
     * Looks up a public no-argument method by name on WebView and calls it on this view. The null
     * check covers calls made before onCreateView has created the view. Reflection failures are
     * logged with the method name and are not rethrown.
     */
    private void invokeWebViewMethod(String pMethodName) {
        if (webView != null) {

            try {
                Class<?> c = WebView.class;

                Method m = c.getMethod(pMethodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.d("YoutubeModule", "No such method: " + pMethodName + e);
            } catch (IllegalAccessException e) {
                Log.d("YoutubeModule", "Illegal Access: " + pMethodName + e);
            } catch (InvocationTargetException e) {
                Log.d("YoutubeModule", "Invocation Target Exception: " + pMethodName + e);
            }
        }
    }
}
