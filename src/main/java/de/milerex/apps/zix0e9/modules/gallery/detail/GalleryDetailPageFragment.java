/*
 * Displays one gallery image at full width with its description beneath, as a single page of the
 * gallery pager. newInstance copies the image's source, description and sharing flag into fragment
 * arguments, and onCreate reads them back, so the page can be rebuilt from its arguments alone.
 * Tapping the image toggles the action bar. When sharing is allowed, a share button passes the
 * displayed bitmap to ExternalIntents.
 */
package de.milerex.apps.zix0e9.modules.gallery.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryImage;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonFlat;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

public class GalleryDetailPageFragment extends Fragment {

	private String imageSrc;
	private String imageDescription;
	/**
	 * Copied from the GalleryImage; decides whether the share button appears.
	 */
	private boolean sharingAllowed;

	public static GalleryDetailPageFragment newInstance(GalleryImage image) {
		final GalleryDetailPageFragment fragment = new GalleryDetailPageFragment();
		final Bundle args = new Bundle();
		// Only plain values are stored, not the GalleryImage itself, so the arguments fit in a
		// Bundle.
		args.putString("imagesrc", image.getSource());
		args.putString("imagedescription", image.getDescription());
		args.putBoolean("sharingallowed", image.isSharing());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			imageSrc = getArguments().getString("imagesrc");
			imageDescription = getArguments().getString("imagedescription");
			sharingAllowed = getArguments().getBoolean("sharingallowed");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_module_gallery_detail_page, container, false);
		final TitanImageView imageView = (TitanImageView) rootView.findViewById(R.id.module_gallery_detail_page_imageview);
		final ApptitanTextView descriptionView = (ApptitanTextView) rootView.findViewById(R.id.module_gallery_detail_page_description_textview);
		descriptionView.setString(imageDescription);
		// Resolved at SCALE_TO_WIDTH and fit-centered so the whole image shows at full width,
		// unlike the center-cropped thumbnails in the grid.
		String src = ImageUrlHelper.resolveImageUrl(imageSrc, ImageScale.SCALE_TO_WIDTH);
		imageView.setImageUrl(src).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image toggles the main activity's action bar between its hide() and
				// show() calls depending on isShowing(), giving a tap-to-toggle effect.
				if (((MainActivity) getActivity()).getSupportActionBar().isShowing()) {
					((MainActivity) getActivity()).getSupportActionBar().hide();
				} else {
					((MainActivity) getActivity()).getSupportActionBar().show();
				}
			}
		});
		final ApptitanButtonFlat shareButton = (ApptitanButtonFlat) rootView.findViewById(R.id.gallery_share_button);
		// When sharing is not allowed, the button is removed from the layout entirely and gets no
		// listener.
		if (sharingAllowed) {
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedview) {
					// The loading indicator shown for sharing is hidden again in onResume, when this
					// fragment resumes after the share flow.
					LoadingIndicator.show(TitanApp.getInstance().getMainActivity());
					// Takes the bitmap from the image view and hands it to ExternalIntents, with
					// both remaining arguments null.
					final Bitmap image = imageView.getBitmap();
					final ExternalIntents intents = new ExternalIntents();
					intents.share((MainActivity) getActivity(), image, null, null);
				}
			});
		} else {
			shareButton.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the page's first appearance, not only on return from the
		// share flow.
		LoadingIndicator.dismiss();
	}
}
