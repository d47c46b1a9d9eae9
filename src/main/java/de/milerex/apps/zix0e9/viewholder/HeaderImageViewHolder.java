/*
 * Holds a header image row. bind builds a file URL from the given key with FileUrlBuilder and
 * loads it scaled FIT_CENTER, or hides the image view when StringUtils.isValid rejects the key.
 */
package de.milerex.apps.zix0e9.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.lunamas.util.FileUrlBuilder;
import de.galdebex.android.toolbox.core.utils.StringUtils;

public class HeaderImageViewHolder extends RecyclerView.ViewHolder {

	private TitanImageView imageView;
	private String imageKey;

	public HeaderImageViewHolder(View view) {
		super(view);
		this.imageView = (TitanImageView) view.findViewById(R.id.recycler_header_image_titan);
	}

	public void bind(String key) {
		// The key is kept on the holder but is read only within this call.
		this.imageKey = key;

		if (StringUtils.isValid(imageKey)) {

			String imageUrl = FileUrlBuilder.buildFileUrl(TitanApp.getInstance().getLunamas(), imageKey);

			imageView.setImageUrl(imageUrl)
					.setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					.load();

			// Visibility is set in both branches because a reused holder may have been hidden by
			// an earlier bind.
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}


	}


}
