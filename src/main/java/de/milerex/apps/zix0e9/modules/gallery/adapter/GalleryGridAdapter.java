/*
 * Supplies the cells of the gallery image grid. For each GalleryImage position it inflates a cell
 * layout, resolves the image source to a thumbnail URL and loads it center-cropped into the cell's
 * image view. The list handed in is shared with ArrayAdapter, so the count the grid sees and the
 * items read here come from the same list.
 */
package de.milerex.apps.zix0e9.modules.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryImage;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.List;

public class GalleryGridAdapter extends ArrayAdapter<GalleryImage> {

	/**
	 * Same list reference given to the superclass, so indexes used here line up with
	 * ArrayAdapter's getCount.
	 */
	private List<GalleryImage> items;

	public GalleryGridAdapter(Context context, int resource, List<GalleryImage> objects) {
		super(context, resource, objects);
		items = objects;
	}


	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new cell, so each position gets its own view and holder; the
		// holder is only attached as the tag.
		ViewHolder holder = new ViewHolder();
		GalleryImage item = items.get(position);
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		convertView = mInflater.inflate(R.layout.item_module_gallery_gridview, null);
		holder.imageView = (TitanImageView) convertView.findViewById(R.id.module_gallery_detail_item_imageview);
		String src = ImageUrlHelper.resolveImageUrl(item.getSource(), ImageScale.THUMBNAIL);
		holder.imageView.setImageUrl(src).setScaleType(ScalingUtils.ScaleType.CENTER_CROP).load();
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		TitanImageView imageView;
	}
}
