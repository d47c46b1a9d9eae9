/*
 * Shows a swipeable full-screen view of a gallery's images, starting at the one that was tapped.
 * The image array and the tapped source arrive as fragment arguments and are parsed in onCreate.
 * onCreateView then turns them into GalleryImage entries, attaches a GalleryPagerAdapter and jumps
 * to the page whose source matches. onResume shows the action bar and sets its title.
 */
package de.milerex.apps.zix0e9.modules.gallery.detail;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.gallery.adapter.GalleryPagerAdapter;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryImage;
import de.milerex.apps.zix0e9.util.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDetailFragment extends Fragment {

	private JSONArray itemsJson;
	private String title;
	private ViewPager pager;
	private List<GalleryImage> images;
	private GalleryPagerAdapter adapter;
	private String clickedImageSrc;
	private TitanApp app;
	private boolean sharingAllowed;

	public static GalleryDetailFragment newInstance(String title, JSONArray itemsJsonArray, String clickedImage, boolean sharingAllowed) {
		final GalleryDetailFragment fragment = new GalleryDetailFragment();

		final Bundle args = new Bundle();
		args.putString("fragTitle", title);
		// A Bundle cannot hold a JSONArray, so the array travels as its string form and is parsed
		// back in onCreate.
		args.putString("itemJsonArray", itemsJsonArray.toString());
		args.putString("clickeditemimagesrc", clickedImage);
		args.putBoolean("sharingallowed", sharingAllowed);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String jsonArray = getArguments().getString("itemJsonArray");
			try {
				itemsJson = new JSONArray(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			title = getArguments().getString("fragTitle");
			clickedImageSrc = getArguments().getString("clickeditemimagesrc");
			sharingAllowed = getArguments().getBoolean("sharingallowed");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_gallery_detail, container, false);
		app = TitanApp.getInstance();
		setHasOptionsMenu(true);
		pager = (ViewPager) rootView.findViewById(R.id.gallery_module_detail_view_pager);
		// loadImages creates the adapter, so it must run before findPosition is called on it.
		loadImages(itemsJson);
		// Pages are looked up by source rather than by index, because entries with an empty src
		// are dropped in loadImages. Page indexes can therefore differ from positions in the JSON
		// array.
		int position = adapter.findPosition(clickedImageSrc);
		pager.setCurrentItem(position);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).getSupportActionBar().show();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
	}



	private void loadImages(JSONArray items) {
		LoadingIndicator.show(getActivity());
		images = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			final JSONObject item = items.optJSONObject(i);
			String src = item.optString("src");
			// Entries without a non-empty src get no page.
			if (app.isNotEmpty(src)) {
				images.add(new GalleryImage(item, sharingAllowed));
			}
		}
		setupPager();
	}

	private void setupPager() {
		// Page fragments are managed by the activity's support fragment manager.
		adapter = new GalleryPagerAdapter(getActivity().getSupportFragmentManager(), images);
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		LoadingIndicator.dismiss();
	}

}
