/*
 * Shows a single news item as a detail page: a date, a title, an HTML body in a WebView and a
 * read-more button. The item JSON travels as a string in the fragment arguments, is parsed in
 * onCreate and is read in onCreateView. The body is placed into an inline HTML template whose
 * placeholders receive the theme text colour, the link colour and the content. The WebView is
 * paused and resumed with the fragment, and onResume sets the action bar title.
 */
package de.milerex.apps.zix0e9.modules.news.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.util.ExternalIntents;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment {

    private TitanApp app;

    private WebView webView;

    /**
     * Parsed item; it stays null when arguments are absent or parsing fails, and onCreateView
     * reads it without a check, so a valid item is a precondition.
     */
    private JSONObject item;
    private String link;

    private ExternalIntents externalIntents;

    private String fragTitle;

    public NewsDetailFragment() {
    }

    /**
     * The JSON is stored as a string in the argument Bundle, which is kept when the system
     * recreates the fragment.
     */
    public static NewsDetailFragment newInstance(String title, JSONObject item) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragTitle", title);
        bundle.putString("itemJsonObject", item.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                item = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fragTitle = getArguments().getString("fragTitle");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The WebView exists only after onCreateView has run.
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = TitanApp.getInstance();
        externalIntents = new ExternalIntents();

        ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.fragment_module_news_detail, container, false);

        ApptitanTextView date = (ApptitanTextView) scrollView.findViewById(R.id.detail_page_date);
        ApptitanTextView title = (ApptitanTextView) scrollView.findViewById(R.id.detail_page_title);
        webView = (WebView) scrollView.findViewById(R.id.detail_page_description);

        // The pub_date object supplies the date and timezone strings to the app's formatter.
        date.setString(app.formatDate(item.optJSONObject("pub_date").optString("date"), item.optJSONObject("pub_date").optString("timezone"), false));
        title.setString(item.optString("title"));

        String htmlContent = item.optString("description");

        webView.getSettings().setJavaScriptEnabled(true);
        // Masking with 0xFFFFFF drops the alpha byte so the colour prints as six hex digits; for
        // example, 0xFF336699 becomes "#336699".
        String textColor = String.format("#%06X", (0xFFFFFF & app.getThemeApplier().getFontColor()));
        String linkColor = String.format("#%06X", (0xFFFFFF & app.getThemeApplier().getFontHighlight()));
        // Placeholders are replaced in the order colour, link colour, content, so "%%color%%" text
        // inside the item's own HTML stays literal. A null base URL loads the page with no site
        // origin.
        webView.loadDataWithBaseURL(null, getHtmlTemplate().replace("%%color%%", textColor).replace("%%linkcolor%%", linkColor).replace("%%content%%", htmlContent), "text/html", "UTF-8", null);

        // make the webView transparent
        webView.setBackgroundColor(Color.TRANSPARENT);

        // optString yields an empty string when "link" is missing, and isValidUrl then decides
        // whether the button shows.
        link = item.optString("link");

        ApptitanButtonFlat readMoreBtn = (ApptitanButtonFlat) scrollView.findViewById(R.id.detail_page_read_more_button);

        boolean validate = app.isValidUrl(link);
        if(!validate) {
            readMoreBtn.setVisibility(View.GONE);
        } else {
            readMoreBtn.setVisibility(View.VISIBLE);
        }

        // The listener reads the link field at click time and opens it through ExternalIntents
        // from the main activity.
        readMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                externalIntents.openWeb(app.getMainActivity(), link);
            }
        });

        return scrollView;
    }

    @Override
    public void onResume() {
        // After the superclass call, the action bar title is set from the argument title, which
        // requires the hosting activity to be a MainActivity.
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);

        if(webView != null) {
            webView.onResume();
        }
    }

    private String getHtmlTemplate() {
        // The template has a transparent background, a fixed viewport scale and images and iframes
        // capped at full width. Its %%color%%, %%linkcolor%% and %%content%% tokens are filled in
        // onCreateView.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" /><style type=\"text/css\">html, body {background: transparent;color: %%color%%;font-size: 14px;font-family: \"HelveticaNeue\", Arial;margin: 0;padding: 0;-webkit-text-size-adjust: none;overflow: hidden;}.alignright {float: right;}.alignleft {float: left;}#inner {padding: 5px;}img, iframe {max-width: 100%;height: auto;}iframe[src*=vimeo], iframe[src*=youtube] {display: block;margin: 0px auto;}a {color: %%linkcolor%%;text-decoration: underlined;}</style></head><body>%%content%%</body></html>";
    }

}
