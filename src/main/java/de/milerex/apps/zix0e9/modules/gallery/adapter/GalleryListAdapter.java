/*
 * Drives the RecyclerView that lists galleries, turning each GalleryItem into one of three row
 * kinds: an optional header image at position 0, a single empty-state row, or a gallery row with
 * title, description and thumbnail. getItemViewType picks the kind, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder fills it from the item at the same position. Tapping a
 * gallery row opens a GalleryGridFragment through the main activity. It passes the file id, the
 * source URL and the gallery's index so that fragment can reload the same gallery later.
 */
package de.milerex.apps.zix0e9.modules.gallery.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.gallery.detail.GalleryGridFragment;
import de.milerex.apps.zix0e9.modules.gallery.model.GalleryItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GalleryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private int layoutResId;
	private ArrayList<GalleryItem> items;
	private Context context;
	private GalleryListAdapter adapter = this;
	private boolean showHeader;
	private String fileUuid;
	private String sourceUrl;
	private MainActivity activity;
	private TitanApp app;

	public GalleryListAdapter(Context context, int layout, List<GalleryItem> itemList, boolean showHeader, String fileUuid, String sourceUrl) {
		// Copied into a new list, so later changes to the caller's list do not alter what this
		// adapter shows.
		this.items = new ArrayList<>(itemList);
		this.context = context;
		this.layoutResId = layout;
		this.showHeader = showHeader;
		this.fileUuid = fileUuid;
		this.sourceUrl = sourceUrl;
		this.app = TitanApp.getInstance();
		// Cached once; row clicks navigate through this activity rather than the context passed
		// in.
		this.activity = app.getMainActivity();
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

		RecyclerView.ViewHolder mHolder;
		// viewType is the RowType ordinal returned by getItemViewType; any value other than header
		// or empty falls through to a gallery row.
		if (viewType == RowType.TYPE_HEADER.ordinal()) {
			LinearLayout header = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image, parent, false);
			mHolder = new HeaderViewHolder(header);
		} else if (viewType == RowType.TYPE_EMPTY.ordinal()) {
			LinearLayout emptyView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
			mHolder = new EmptyViewHolder(emptyView);
		} else {
			mHolder = new ItemViewHolder(view);
		}
		return mHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			GalleryItem currentItem = items.get(position);
			// Stored on the holder because the click listener reads it at tap time, so a recycled
			// holder opens the item it currently shows.
			itemHolder.item = currentItem;
			itemHolder.titleView.setString(currentItem.getTitle());
			if (currentItem.getDescription() == null) {
				// GONE when there is no description, so the row collapses around the title.
				itemHolder.descriptionView.setVisibility(View.GONE);
			} else {
				itemHolder.descriptionView.setVisibility(View.VISIBLE);
				itemHolder.descriptionView.setString(currentItem.getDescription());
			}
			if (currentItem.getImageSource() != null) {
				String src = ImageUrlHelper.resolveImageUrl(currentItem.getImageSource(), ImageScale.THUMBNAIL);
				itemHolder.imageView.setImageUrl(src).setScaleType(ScalingUtils.ScaleType.CENTER_CROP).load();
				itemHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the thumbnail's space, so rows without an image
				// keep the same layout as rows with one.
				itemHolder.imageView.setVisibility(View.INVISIBLE);
			}
		} else if (holder instanceof HeaderViewHolder) {
			HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
			headerHolder.item = items.get(position);
			// The header row reads its picture from the item's data under header_image.src. It
			// loads it scaled to width and fit-centered, unlike the center-cropped thumbnails.
			JSONObject headerObject = headerHolder.item.getData().optJSONObject("header_image");
			String headerImgUrl = headerObject.optString("src");
			if (headerImgUrl != null) {
				headerHolder.headerImage.setVisibility(View.VISIBLE);
				String src = ImageUrlHelper.resolveImageUrl(headerImgUrl, ImageScale.SCALE_TO_WIDTH);
				headerHolder.headerImage.setImageUrl(src).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
			}
		} else if (holder instanceof EmptyViewHolder) {
			EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The empty check comes first: a list holding one item without data shows the empty row
		// even when showHeader is set. Otherwise position 0 is the header when showHeader is true.
		// Example: three items with showHeader give header, item, item; one item with null data
		// gives a lone empty row.
		return (items.get(position).getData() == null && items.size() == 1) ?
				RowType.TYPE_EMPTY.ordinal()
				: isHeaderPosition(position)
				? RowType.TYPE_HEADER.ordinal()
				: RowType.TYPE_ITEM.ordinal();
	}

	private boolean isHeaderPosition(int position) {
		return (showHeader && position == 0);
	}


	class ItemViewHolder extends RecyclerView.ViewHolder {

		public GalleryItem item;
		ApptitanTextView titleView;
		ApptitanTextView descriptionView;
		TitanImageView imageView;

		public ItemViewHolder(LinearLayout itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					GalleryItem mItem = item;
					// Rows whose item has no data do nothing on tap.
					if (mItem.getData() != null) {
						int clickedIndex = getAdapterPosition();
						// The header occupies adapter position 0, so the gallery index is shifted
						// down by one; with showHeader, tapping adapter position 3 passes index 2.
						clickedIndex = showHeader ? clickedIndex - 1 : clickedIndex;
						final GalleryGridFragment fragment = GalleryGridFragment.newInstance(fileUuid, sourceUrl, clickedIndex, mItem.getTitle(), mItem.getData(), null, mItem.isSharing());
						activity.showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);

					}
				}
			});
			titleView = (ApptitanTextView) itemView.findViewById(R.id.gallery_item_title);
			descriptionView = (ApptitanTextView) itemView.findViewById(R.id.gallery_item_description);
			imageView = (TitanImageView) itemView.findViewById(R.id.gallery_item_image);
		}
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder {

		public GalleryItem item;
		TitanImageView headerImage;

		public HeaderViewHolder(LinearLayout itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
				}
			});
			headerImage = (TitanImageView) itemView.findViewById(R.id.recycler_header_image);
		}
	}

	class EmptyViewHolder extends RecyclerView.ViewHolder {

		ApptitanTextView emptyText;

		public EmptyViewHolder(LinearLayout emptyView) {
			super(emptyView);
			emptyText = (ApptitanTextView) emptyView.findViewById(R.id.apptitan_empty_view);
			// Tints the empty-state text with the theme's font color when the holder is created.
			emptyText.setTextColor(TitanApp.getInstance().getThemeApplier().getFontColor());
		}
	}
}
