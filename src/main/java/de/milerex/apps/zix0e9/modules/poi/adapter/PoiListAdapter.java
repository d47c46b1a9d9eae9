/*
 * Feeds a RecyclerView of POI rows in which position and each PoiItem's kind choose among header
 * image, category, section, item and empty rows, and filters them by a search text. It keeps three
 * lists: items is what is counted and bound, categoryItems is the unfiltered source the filter
 * searches, and displayedItems is the last filter result, which also decides when the empty row
 * shows. publishResults swaps items for the filter result, puts a header row in front when
 * hasHeader is set, and refreshes the whole list. Clicking an item row opens a PoiDetailFragment;
 * clicking a category row opens a PoiListFragment for that category.
 */
package de.milerex.apps.zix0e9.modules.poi.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.poi.PoiDetailFragment;
import de.milerex.apps.zix0e9.modules.poi.PoiListFragment;
import de.milerex.apps.zix0e9.modules.poi.data.PoiItem;
import de.milerex.apps.zix0e9.uielements.ApptitanIconView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	private TitanApp app = TitanApp.getInstance();
	private ArrayList<PoiItem> items;
	private ArrayList<PoiItem> categoryItems;
	private ArrayList<PoiItem> displayedItems;
	private Filter filter;
	/**
	 * Lets PoiFilter notify this adapter and lets category clicks read its json.
	 */
	private PoiListAdapter adapter = this;
	private Context context;
	private JSONObject json;
	private int mode;
	private boolean hasHeader;

	public PoiListAdapter(Context context,int mode, ArrayList<PoiItem> poiItems, ArrayList<PoiItem> categoryItems, boolean hasHeader, JSONObject json) {
		// The lists are copied here, so later changes to the caller's lists do not reach this
		// adapter.
		this.items = new ArrayList<PoiItem>(poiItems);
		// An empty search restores categoryItems, not poiItems, so this list is what the user sees
		// after clearing the text.
		this.categoryItems = new ArrayList<PoiItem>(categoryItems);
		this.displayedItems = new ArrayList<PoiItem>(poiItems);
		this.filter = new PoiFilter();
		this.json = json;
		this.context = context;
		this.mode = mode;
		this.hasHeader = hasHeader;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_poi_list, parent, false);

		//HeaderViewHolder
		if (viewType == RowType.TYPE_HEADER.ordinal()) {
			LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image, parent, false);
			return new HeaderImageViewHolder(headerLayout);
		} else if (viewType == RowType.TYPE_EMPTY.ordinal()) {
			LinearLayout emptyLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
			return new EmptyViewHolder(emptyLayout);
		} else if(viewType == RowType.TYPE_SECTION.ordinal()){
			LinearLayout sectionLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_contact_list_section_header, parent, false);
			return new SectionViewHolder(sectionLayout);
		} else if(viewType == RowType.TYPE_CATEGORY.ordinal()){
			// Category rows reuse the item layout; binding hides its icon.
			LinearLayout categoryLayout = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_poi_list, parent, false);
			return new CategoryViewHolder(categoryLayout);
		} else {
			return new ItemViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		if (viewHolder instanceof ItemViewHolder) {
			ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
			// Positions index items directly, header and placeholder rows included.
			PoiItem item = items.get(position);

			itemHolder.item = item;

			itemHolder.highlightIcon.setVisibility(item.isHighlighted() ? View.VISIBLE : View.GONE);

			itemHolder.iconImage.setVisibility(View.VISIBLE);
			itemHolder.titleText.setString(item.getTitle());

			String imageSrc = null;

			try {
				// getJSONObject throws when "file" is missing; the catch leaves imageSrc null, so
				// the icon is hidden below.
				imageSrc = item.getJson().getJSONObject("file").optString("src", null);
			} catch (JSONException e) {
			}

			if (app.isNotEmpty(imageSrc)) {
				String resolvedImageSrcThumbnail = ImageUrlHelper.resolveImageUrl(imageSrc, ImageScale.THUMBNAIL);
				itemHolder.iconImage.setImageUrl(resolvedImageSrcThumbnail).setCircle().load();
				itemHolder.iconImage.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space in the row, unlike GONE.
				itemHolder.iconImage.setVisibility(View.INVISIBLE);
			}
		} else if (viewHolder instanceof CategoryViewHolder) {
			CategoryViewHolder categoryViewHolder = (CategoryViewHolder)viewHolder;
			PoiItem item = items.get(position);
			categoryViewHolder.item = item;
			String title = item.getCategory();
			// The "general_category" key is shown with a fixed display label instead of the raw
			// key.
			title = title.equals("general_category")?"Allgemein":title;
			categoryViewHolder.titleText.setString(title);
			categoryViewHolder.iconImage.setVisibility(View.GONE);

		} else if (viewHolder instanceof SectionViewHolder) {
			SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
			PoiItem item = items.get(position);
			sectionViewHolder.item = item;

			String sectionTitle = item.getCategory();
			// Section headers replace the same key with a string resource and use the theme bar
			// color.
			sectionTitle = sectionTitle.equals("general_category")?context.getString(R.string.contact_general_categoty):sectionTitle;
			sectionViewHolder.titleView.setText(sectionTitle);
			sectionViewHolder.titleView.setTextColor(app.getThemeApplier().getBarColor());

		}else if (viewHolder instanceof HeaderImageViewHolder){
			HeaderImageViewHolder headerViewHolder = (HeaderImageViewHolder)viewHolder;
			// Takes the header item from categoryItems at this position, while the row itself
			// comes from items.
			headerViewHolder.item = categoryItems.get(position);
			JSONObject meta = json.optJSONObject("meta");
			// Reads the header image from the module JSON's meta block rather than from the row's
			// item.
			String headerImageSrc=meta.optJSONObject("header_image").optString("src");

			if (headerImageSrc != null) {
				headerViewHolder.headerImage.setVisibility(View.VISIBLE);
				String resolvedImageSrcScaleToWidth = ImageUrlHelper.resolveImageUrl(headerImageSrc, ImageScale.SCALE_TO_WIDTH);
				headerViewHolder.headerImage.setImageUrl(resolvedImageSrcScaleToWidth).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
			}

		}else if (viewHolder instanceof EmptyViewHolder) {
			EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
		}
	}

	@Override
	public int getItemCount() {
		// The count includes any header row and the null-JSON placeholder row.
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {

		PoiItem item = items.get(position);

		// The number of rows present when only the placeholder remains: 1 without a header, 2 with
		// one.
		int headerSize = 1;

		if(hasHeader){
			headerSize=2;
		}
		// Checked first, so once a search finds nothing every position, even 0, becomes the empty
		// row; e.g. a search with no matches leaves items as one placeholder and position 0
		// returns TYPE_EMPTY.
		if ((item.getJson() == null && items.size() == headerSize) || displayedItems.size() == 0) {		//EmptyView only Header exists
			return RowType.TYPE_EMPTY.ordinal();
		} else if(isHeaderPosition(position)){
			return RowType.TYPE_HEADER.ordinal();
		} else if(item.getKind()==0){
			return RowType.TYPE_CATEGORY.ordinal();
		} else if(item.getKind()==2){
			return RowType.TYPE_SECTION.ordinal();
		} else {
			return RowType.TYPE_ITEM.ordinal();
		}
	}

	private boolean isHeaderPosition(int position) {
		return hasHeader && position == 0;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// The constructor already creates the filter; this only rebuilds it if it is null.
			filter = new PoiFilter();
		}
		return filter;
	}

	private class PoiFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// Lowercased so that matching ignores case; prefix must be non-null because toString
			// is called on it.
			String filterString = prefix.toString().toLowerCase();

			if (filterString.length() == 0) {
				// An empty text returns the whole unfiltered list.
				ArrayList<PoiItem> originalItems = new ArrayList<PoiItem>(categoryItems);
				results.values = originalItems;
				results.count = originalItems.size();
			} else {

				ArrayList<PoiItem> originalItems = new ArrayList<PoiItem>(categoryItems);
				ArrayList<PoiItem> filteredItems = new ArrayList<PoiItem>();

				for (PoiItem item : originalItems) {
					String title = item.getTitle();
					String tags = item.getTags();
					String description = item.getDescription();

					// Matches a substring of title, tags or description and skips null fields;
					// e.g. "park" matches the title "City Park" because "city park" contains it.
					if ((title != null && title.toLowerCase().contains(filterString)) || (tags != null && tags.toLowerCase().contains(filterString)) || (description != null && description.toLowerCase().contains(filterString))) {
						filteredItems.add(item);
					}
				}

				results.values = filteredItems;
				results.count = filteredItems.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Filter calls this on the UI thread, so the lists can be replaced here without extra
			// locking.
			displayedItems = (ArrayList<PoiItem>) results.values;

			// The list is rebuilt only when the result differs from the rows shown.
			if (!items.equals(displayedItems)) {
				// On a non-empty result items becomes the result list itself, so items and
				// displayedItems then share one list and the header row added below is in both.
				items.clear();

				if (displayedItems != null && displayedItems.size() > 0) {
					items = displayedItems;

					if (hasHeader) {
						// The header row wraps the module json with kind 0; getItemViewType
						// recognises it by position 0.
						items.add(0, new PoiItem(json,0));
					}
				} else {
					// No matches leaves one null-JSON row, which is drawn as the empty view
					// because displayedItems is empty.
					items.add(new PoiItem(null,0));
				}
				// The whole list is redrawn because rows may have been added, removed or
				// reordered.
				adapter.notifyDataSetChanged();
			}
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		ApptitanTextView titleText;
		TitanImageView iconImage;
		ApptitanIconView highlightIcon;

		public PoiItem item;

		public ItemViewHolder(LinearLayout layout) {
			super(layout);

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Placeholder rows have null JSON and ignore clicks.
					if(item.getJson()!=null) {
						// context is cast to TitanApp, so the adapter has to be built with the
						// application object as its context.
						TitanApp titanApp = (TitanApp) context;
						PoiDetailFragment fragment = PoiDetailFragment.newInstance(item.getTitle(), item);
						titanApp.getMainActivity().showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
					}
				}
			});

			titleText = (ApptitanTextView) layout.findViewById(R.id.poi_list_item_title);
			iconImage = (TitanImageView) layout.findViewById(R.id.poi_list_icon_image_view);
			highlightIcon = (ApptitanIconView) layout.findViewById(R.id.poi_is_highlighted);
		}
	}

	class CategoryViewHolder extends RecyclerView.ViewHolder {
		ApptitanTextView titleText;
		TitanImageView iconImage;

		public PoiItem item;

		public CategoryViewHolder(LinearLayout layout) {
			super(layout);

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if(item.getJson()!=null) {
						TitanApp titanApp = (TitanApp) context;
						// Opens a list for the clicked category with this adapter's module json
						// and 1 as the last argument.
						PoiListFragment fragment = PoiListFragment.newInstance(item.getCategory(), adapter.json, 1);
						titanApp.getMainActivity().showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
					}
				}
			});

			titleText = (ApptitanTextView) layout.findViewById(R.id.poi_list_item_title);
			iconImage = (TitanImageView) layout.findViewById(R.id.poi_list_icon_image_view);
		}
	}

	class SectionViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;

		public PoiItem item;

		public SectionViewHolder(LinearLayout layout) {
			super(layout);

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

			titleView = (TextView) layout.findViewById(R.id.contact_list_item_section_title);
		}
	}

	class HeaderImageViewHolder extends RecyclerView.ViewHolder {
		TitanImageView headerImage;

		public PoiItem item;

		public HeaderImageViewHolder(LinearLayout layout) {
			super(layout);

			//no clicklistener for header image
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			headerImage = (TitanImageView) layout.findViewById(R.id.recycler_header_image);
		}
	}

	class EmptyViewHolder extends RecyclerView.ViewHolder {
		ApptitanTextView emptyView;

		public EmptyViewHolder(LinearLayout layout) {
			super(layout);
			emptyView = (ApptitanTextView) layout.findViewById(R.id.apptitan_empty_view);

			TitanApp titanApp = TitanApp.getInstance();
			// Uses the theme bar color, the same color the section titles use.
			emptyView.setTextColor(titanApp.getThemeApplier().getBarColor());
		}
	}
}
