/*
 * Shows one gallery as a grid of thumbnails, with an optional description header card and
 * pull-to-refresh. The gallery's JSON arrives as an argument string. onCreateView takes its images
 * array, and buildItems turns it into GalleryImage entries before populateGrid sets a fresh
 * adapter, the header and click handling. A refresh downloads the source file through
 * JsonDownloader; onArrayLoaded then picks the gallery at the stored position from the result and
 * rebuilds the grid. Tapping a thumbnail opens GalleryDetailFragment on that image.
 */
package de.milerex.apps.zix0e9.modules.gallery.detail;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.cardview.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.gallery.adapter.GalleryGridAdapter;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryImage;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanHeaderGridView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryGridFragment extends Fragment implements JsonDownloader.JsonResultListener {

	private JSONObject galleryJson;
	private JSONArray imagesJson;

	private String title;
	/**
	 * Index of this gallery within the downloaded array; a refresh uses it to find the same
	 * gallery again.
	 */
	private int clickedPosition;
	private Context context;
	private ApptitanHeaderGridView gridView;
	private String fileUuid;
	private String sourceUrl;
	private SwipeRefreshLayout refreshLayout;
	private List<GalleryImage> items;
	private TitanApp app;
	private String headerImageSrc;
	private CardView headerCard;
	private ApptitanTextView headerText;
	private boolean sharingAllowed;


	public static GalleryGridFragment newInstance(String fileUuid, String url, int clickedItemPosition, String title, JSONObject galleryJson, String headerimageSrc, boolean sharingAllowed) {
		final GalleryGridFragment fragment = new GalleryGridFragment();

		final Bundle args = new Bundle();
		args.putString("fragTitle", title);
		// The JSONObject travels as its string form and is parsed back in onCreate.
		args.putString("itemJsonObject", galleryJson.toString());
		args.putString("headerimagesrc", headerimageSrc);
		args.putString("fileUuid", fileUuid);
		args.putString("sourceUrl", url);
		args.putInt("clickedItemPosition", clickedItemPosition);
		args.putBoolean("sharingallowed", sharingAllowed);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String jsonObject = getArguments().getString("itemJsonObject");
			try {
				galleryJson = new JSONObject(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			clickedPosition = getArguments().getInt("clickedItemPosition");
			fileUuid = getArguments().getString("fileUuid");
			sourceUrl = getArguments().getString("sourceUrl");
			title = getArguments().getString("fragTitle");
			headerImageSrc = getArguments().getString("headerimagesrc");
			sharingAllowed = getArguments().getBoolean("sharingallowed");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_gallery_grid, container, false);
		app = TitanApp.getInstance();
		// The description card is inflated on its own and added as a grid header; populateGrid
		// removes it again when there is no description.
		headerCard = (CardView) inflater.inflate(R.layout.apptitan_header_gridview_header, container, false);
		headerText = (ApptitanTextView) headerCard.findViewById(R.id.header_text_view);
		context = getActivity();
		gridView = (ApptitanHeaderGridView) rootView.findViewById(R.id.module_gallery_gridview);
		gridView.addHeaderView(headerCard, null, false);
		// A gallery without "images" gives null here and buildItems then shows an empty grid.
		imagesJson = galleryJson.optJSONArray("images");
		LoadingIndicator.show(app.getMainActivity());
		// Runs before refreshLayout is assigned below, which is why populateGrid null-checks it on
		// this first pass.
		buildItems(imagesJson);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchGallery(true);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)context).getSupportActionBar().show();
		((MainActivity)context).getSupportActionBar().setTitle(title);
	}

	private void buildItems(JSONArray images) {
		items = new ArrayList<>();
		// Unlike the detail view, entries are not filtered on src here, so every element of the
		// array becomes a cell.
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject object = images.optJSONObject(i);
			items.add(new GalleryImage(object, sharingAllowed));
		}
		populateGrid();
	}

	private void populateGrid() {
		// A new adapter is built on every call, so a refresh replaces the grid's contents as a
		// whole.
		final GalleryGridAdapter adapter = new GalleryGridAdapter(context, R.layout.item_module_gallery_gridview, items);
		gridView.setAdapter(adapter);
		String description = galleryJson.optString("description");
		if (app.isNotEmpty(description)) {
			headerText.setText(description);
		} else {
			gridView.removeHeaderView(headerCard);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Log.d("GalleryGrid", "Item: " + position);
				GalleryImage item = (GalleryImage) gridView.getItemAtPosition(position);
				// Hands over the whole images array plus the tapped image's source; the detail
				// view finds the page by that source.
				final GalleryDetailFragment fragment = GalleryDetailFragment.newInstance(title, imagesJson, item.getSource(), item.isSharing());
				((MainActivity)context).showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
			}
		});
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		// Closes the loading indicator shown in onCreateView before the first build.
		LoadingIndicator.dismiss();
		Log.d("GalleryGrid", "---- Gallery Data ----");
		Log.d("GalleryGrid", "itemList.size(): " + items.size());
		Log.d("GalleryGrid", "gridView.getCount(): " + gridView.getCount());
		Log.d("GalleryGrid", "gridView.getChildCount()" + gridView.getChildCount());
		Log.d("GalleryGrid", "gridView.getHeaderViewCount()" + gridView.getHeaderViewCount());

	}


	private void fetchGallery(boolean refreshing) {
		// The spinner is switched on here and off again in populateGrid, or in the null-result
		// branch of onArrayLoaded.
		refreshLayout.setRefreshing(true);
		JsonDownloader downloader = new JsonDownloader(app, fileUuid, refreshing);
		// The listener must be set before execute so the result reaches onArrayLoaded.
		downloader.listener = this;
		downloader.execute(sourceUrl);
	}

	@Override
	public void onArrayLoaded(JSONArray json) {
		// A null result keeps the current items and only redraws the grid. Otherwise the gallery
		// at clickedPosition is taken from the array, and its images rebuild the list. An index
		// past the array's end throws JSONException, which is only printed.
		if (json != null) {
			try {
				JSONObject object = json.getJSONObject(clickedPosition);
				JSONArray array = object.optJSONArray("images");
				buildItems(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			populateGrid();
		}
	}

	@Override
	public void onObjectLoaded(JSONObject json) {

	}
}
