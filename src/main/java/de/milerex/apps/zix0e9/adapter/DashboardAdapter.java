/*
 * Builds one dashboard grid cell for each ModuleInfo and picks the layout from the module's meta
 * JSON: image_icon.text_disabled set to true selects the layout without a title. Each cell shows
 * either a thumbnail loaded from image_icon.img.src or the module's icon value drawn as a single
 * character in an icon text view. The title, when present, is coloured with the theme's font
 * colour.
 */
package de.milerex.apps.zix0e9.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.uielements.ApptitanIconView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.List;

import org.json.JSONObject;

public class DashboardAdapter extends ArrayAdapter<ModuleInfo> {
	/**
	 * Kept for position lookups in getView; the same list is handed to the superclass.
	 */
	private List<ModuleInfo> items;
	
	public DashboardAdapter(Context context, int textViewResourceId, List<ModuleInfo> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        /**
         * Stays null when the layout without a title is used, and getView checks for that.
         */
        ApptitanTextView titleView;
        TitanImageView imageView;
        ApptitanIconView iconView;
    }

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call inflates a new view. Each cell therefore gets the
		// layout that matches its own meta even when neighbouring cells differ.
		final ModuleInfo rowItem = items.get(position);
        View view;
        ViewHolder holder;

        JSONObject metaData = rowItem.getMeta();
        boolean titleDeactivated = false;
        JSONObject imageIcon = null;
        
        if(metaData != null) {
        	imageIcon = metaData.optJSONObject("image_icon");
        	// The title is hidden only when meta, image_icon and the text_disabled key all exist
        	// and the flag is true; if any of them is missing, the title shows.
        	titleDeactivated = imageIcon != null && imageIcon.has("text_disabled") ? imageIcon.optBoolean("text_disabled") : false;
        }

        if(!titleDeactivated) {
        	LayoutInflater mInflater = LayoutInflater.from(getContext());
            view = mInflater.inflate(R.layout.item_dashboard_gridview, null);
            holder = new ViewHolder();
            holder.titleView = (ApptitanTextView) view.findViewById(R.id.dashbaord_item_title);
        } else {
        	LayoutInflater mInflater = LayoutInflater.from(getContext());
            view = mInflater.inflate(R.layout.item_dashboard_gridview_notitle, null);
            holder = new ViewHolder();
        }
        
        // Both layouts must provide these two ids, because either the image view or the icon view
        // is made visible below.
        holder.imageView = (TitanImageView) view.findViewById(R.id.dashbaord_item_imageview);
        holder.iconView = (ApptitanIconView) view.findViewById(R.id.dashbaord_item_image_textview);
        view.setTag(holder);
        
        if(holder.titleView != null) {
        	holder.titleView.setString(rowItem.getTitle());
        	holder.titleView.setTextColor(TitanApp.getInstance().getThemeApplier().getFontColor());
        }
        
        // An img object chooses the image path: its src is resolved to a thumbnail-scale URL and
        // drawn with FIT_CENTER, and the icon view is hidden.
        if(imageIcon != null && imageIcon.optJSONObject("img") != null) {
        	//if image exists set textview visibility gone and imageview visible
        	holder.iconView.setVisibility(View.GONE);
        	holder.imageView.setVisibility(View.VISIBLE);
        	String imageUrl = ImageUrlHelper.resolveImageUrl(imageIcon.optJSONObject("img").optString("src"), ImageScale.THUMBNAIL);
        	holder.imageView.setImageUrl(imageUrl).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
        } else {
        	//if image dont exists set imageview visibility gone and textview visible
        	holder.iconView.setVisibility(View.VISIBLE);
        	holder.imageView.setVisibility(View.GONE);
        	// The int icon value is cast to one UTF-16 char, so only its low 16 bits survive. For
        	// example, 65 gives "A", while 0x1F600 becomes 0xF600.
        	String imageName = Character.toString((char) rowItem.getIcon());
            holder.iconView.setText(imageName);
        }

		return view;
	}
}
