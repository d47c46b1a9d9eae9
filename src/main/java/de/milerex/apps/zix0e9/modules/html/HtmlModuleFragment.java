/*
 * Displays an HTML module, with a header image taken from the module description and HTML content
 * shown in a WebView in the theme's colours. The arguments carry the module JSON, and onCreate
 * reads from it the uuid, used as the cache key, and the parameter, used as the download argument.
 * onCreateView shows any cached copy and then the loading indicator. onResume starts a download,
 * and onObjectLoaded either renders the fresh object or falls back to the cache. The cached path
 * and the fresh path both go through showContent, which fills the template, writes pages that
 * contain scripts to disk, and dismisses the loading indicator.
 */
package de.milerex.apps.zix0e9.modules.html;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.push.ThemeApplier;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.util.DiskCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the content of an HTML module.
 */
public class HtmlModuleFragment extends Fragment implements JsonDownloader.JsonResultListener {

	// Attributes
	private boolean dataLoaded;

	// Helper
	private String title;
	/**
	 * Module description from the arguments. Its meta.header_image.src supplies the header image,
	 * whether the content comes from the cache or the server.
	 */
	private JSONObject itemJson;
	/**
	 * Key for the cached JSON and, for pages with scripts, for the generated HTML file on disk.
	 */
	private String uuid;
	/**
	 * Argument passed to JsonDownloader.execute when fresh content is requested.
	 */
	private String parameter;
	/**
	 * Assigned in onCreateView, so every method that reads it must run after the view has been
	 * created.
	 */
	private TitanApp app;

	// UI elements
	private LinearLayout rootView;
	/**
	 * Null until showContent first runs, which is why onResume and onPause check it before passing
	 * lifecycle calls on to the WebView.
	 */
	private WebView webView;

	public HtmlModuleFragment() {
	}

	public static HtmlModuleFragment newInstance(String title, JSONObject itemJson) {
		HtmlModuleFragment fragment = new HtmlModuleFragment();
		Bundle args = new Bundle();

		args.putString("fragTitle", title);
		// The JSON is stored as a string because a Bundle has no JSONObject type. onCreate parses
		// it back.
		args.putString("itemJsonObject", itemJson.toString());

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String jsonAsString = getArguments().getString("itemJsonObject");

			// On a parse error, uuid and parameter stay null, while the title is still read below.
			try {
				itemJson = new JSONObject(jsonAsString);
				uuid = itemJson.optString("uuid");
				parameter = itemJson.optString("parameter");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			title = getArguments().getString("fragTitle");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_html, container, false);
		// app has to be set before the cached content is loaded below, because showContent reads
		// it.
		app = TitanApp.getInstance();

		// immediately load the current content
		loadCachedContent();

		// show loading indiactor until actual data is loaded (if necessary)
		LoadingIndicator.show(app.getMainActivity());

		// return the filled view
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		MainActivity mainActivity = (MainActivity) getActivity();

		mainActivity.getSupportActionBar().setTitle(title);

		if (webView != null) {
			webView.onResume();
		}

		// Runs on every resume, so the page is fetched again each time the fragment returns to the
		// foreground. Passing false means the update is not forced.
		fetchContent(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	/* INHALT */

	/**
	 * shows the header image and the html content in the web view
	 *
	 * @param contentJson content object as received from the remote server or the cache
	 */
	private void showContent(JSONObject contentJson) {

		// Declarations
		String content;

		if (contentJson != null) {

			// Stellt die Headergrafik ein
			TitanImageView itemViewImage = ((TitanImageView) rootView.findViewById(R.id.html_module_header_image));

			// The header image comes from the module arguments and not from contentJson, so it is
			// set the same way for cached and fresh content.
			JSONObject meta = this.itemJson.optJSONObject("meta");
			if (meta != null && meta.optJSONObject("header_image") != null) {

				String headerImage = meta.optJSONObject("header_image").optString("src");
				if (headerImage != null) {

					itemViewImage.setVisibility(View.VISIBLE);

					itemViewImage.setImageUrl(headerImage)
							.setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
							.load();

				} else
					itemViewImage.setVisibility(View.GONE);

			} else {
				itemViewImage.setVisibility(View.GONE);
			}

			content = contentJson.optString("content");
		} else {
			content = "";
		}

		// Null content and empty content both end up showing the html_no_data string.
		if (!app.isNotEmpty(content))
			content = app.getResources().getString(R.string.html_no_data);

		// display the html content in the web view
		webView = (WebView) rootView.findViewById(R.id.html_module_webview);
		webView.getSettings().setJavaScriptEnabled(true);

		ThemeApplier theme = TitanApp.getInstance().getThemeApplier();
		// The mask drops the alpha byte and %06X pads the value to six hex digits. For example,
		// opaque red 0xFFFF0000 becomes #FF0000.
		String textColor = String.format("#%06X", (0xFFFFFF & theme.getFontColor()));
		String linkColor = String.format("#%06X", (0xFFFFFF & theme.getFontHighlight()));
		// The content is inserted first, so any %%color%% or %%linkcolor%% inside the content
		// itself is also replaced by the colours.
		String html = htmlTemplate().replace("%%content%%", content).replace("%%color%%", textColor).replace("%%linkcolor%%", linkColor);
		// Pages with scripts are written to the disk cache under uuid and loaded by file URL;
		// others go in directly through loadDataWithBaseURL.
		if (html.contains("<script")) {
			DiskCache diskcache = DiskCache.getInstance(app.getLunamas(), getActivity());
			diskcache.store(uuid, "html", html.getBytes());
			// The file path is read back from the cache straight after storing, so the WebView
			// loads the page through a file URL.
			String htmlFileName = diskcache.getFile(uuid, "html").getAbsolutePath();
			webView.loadUrl("file://" + htmlFileName);
		} else {
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Every render, cached or fresh, dismisses the indicator that onCreateView shows.
		LoadingIndicator.dismiss();
	}

	/**
	 * fetch the content from disk cache and display it, if available
	 */
	private void loadCachedContent() {
		// With no cache entry, nothing is shown on the first load because dataLoaded is still
		// false. After a download has returned null, dataLoaded is true, so the no-data page is
		// shown instead.
		JSONObject jsonData = new ConfigFileCache().readJsonObject(uuid);
		if (jsonData != null) {
			showContent(jsonData);
		} else if (dataLoaded) {
			showContent(null);
		}
	}

	/**
	 * fetch fresh content from the server
	 */
	private void fetchContent(boolean forceUpdate) {
		JsonDownloader downloader = new JsonDownloader(app, uuid, forceUpdate);
		downloader.listener = this;
		downloader.execute(parameter);
	}

	/**
	 * received the fresh content from ({@link #fetchContent(boolean)})
	 */
	@Override
	public void onObjectLoaded(JSONObject json) {
		// Set before rendering so that, after a failed download with an empty cache,
		// loadCachedContent falls through to the no-data page.
		this.dataLoaded = true;
		if (json != null) {
			showContent(json);
		} else {
			LoadingIndicator.dismiss();
			loadCachedContent();
		}
	}

	/**
	 * This module only uses object results, so array results are dropped.
	 */
	@Override
	public void onArrayLoaded(JSONArray json) {
		// ignored
	}

	/**
	 * HTML template to present the actual content, with some default stylings
	 */
	private String htmlTemplate() {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\" />"
				+ "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />"
				+ "<style type=\"text/css\">"
				+ "html, body {"
				+ "background: transparent;"
				+ "color: %%color%%;"
				+ "font-size: 14px;"
				+ "font-family: \"HelveticaNeue\", Arial;"
				+ "margin: 0;"
				+ "padding: 0;"
				+ "-webkit-text-size-adjust: none;"
				+ "overflow: hidden;"
				+ "}"
				+ ".alignright {"
				+ "float: right;"
				+ "}"
				+ ".alignleft {"
				+ "float: left;"
				+ "}"
				+ "#inner {"
				+ "padding: 5px;"
				+ "}"
				+ "img, iframe {"
				+ "max-width: 100%;"
				+ "height: auto;"
				+ "}"
				+ "iframe[src*=vimeo], iframe[src*=youtube] {"
				+ "display: block;"
				+ "margin: 0px auto;"
				+ "}"
				+ "a {"
				+ "color: %%linkcolor%%;"
				+ "text-decoration: underlined;"
				+ "}"
				+ "</style>"
				+ "</head>"
				+ "<body>"
				+ "%%content%%"
				+ "</body>"
				+ "</html>";
	}
}
