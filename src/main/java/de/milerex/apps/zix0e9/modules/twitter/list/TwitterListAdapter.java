/*
 * Renders a list of Tweet entries in a RecyclerView as three row kinds. getItemViewType picks the
 * kind for each position, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills an item row field by field or loads the header image. When enabled, the
 * header is itself the first Tweet in the items list, so list positions and indexes into items are
 * the same and the header counts toward getItemCount. The empty row is chosen only when the list
 * holds nothing but the header entry (if any) and one entry without json.
 */
package de.milerex.apps.zix0e9.modules.twitter.list;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.twitter.model.Tweet;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ExternalIntents;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.ArrayList;
import java.util.List;

/**
 * list adapter that implements and handles three view types: ITEM for tweets, HEADER for a header image,
 * EMPTY for layouting a centered message
 */

public class TwitterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list of entries; index 0 is the header entry when showHeader is set.
     */
    private ArrayList<Tweet> items;
    private int layoutId;
    private Context context;
    /**
     * When true, position 0 is drawn as the header image, and the empty-list case needs two
     * entries instead of one.
     */
    private boolean showHeader;
    private TitanApp app;

    public TwitterListAdapter(Context context, int layoutId, List<Tweet> items, boolean showHeader) {
        // Copying into a new ArrayList means later adds or removals on the caller's list do not
        // reach the adapter; the Tweet objects themselves are shared.
        this.items = new ArrayList<>(items);
        this.context = context;
        this.layoutId = layoutId;
        this.showHeader = showHeader;
        this.app = TitanApp.getInstance();
    }

    /**
     * @param viewGroup the parent view group - will be initialized as recycler view
     * @param viewType  layout type of item
     * @return new view holder instance with the requested layout
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The caller's item layout must have a LinearLayout root or this cast fails; it is
        // inflated for every view type but only item rows use it.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        // View types are RowType ordinals, so these checks must match the values getItemViewType
        // returns.
        if (viewType == RowType.TYPE_HEADER.ordinal()) {
            LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_header_image, viewGroup, false);
            viewHolder = new HeaderViewHolder(headerLayout);
        } else if (viewType == RowType.TYPE_EMPTY.ordinal()) {
            LinearLayout emptyLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_titan_empty_view, viewGroup, false);
            viewHolder = new EmptyViewHolder(emptyLayout);
        } else {
            viewHolder = new ItemViewHolder(layout);
        }
        return viewHolder;
    }

    /**
     * bind the tweet content to the view in view holder
     * @param viewHolder        the current view holder (item or header type)
     * @param position          the position of the item in the items list
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders are told apart by class rather than by the view type, so each one is bound the
        // way onCreateViewHolder built it.
        if (viewHolder instanceof ItemViewHolder) {
            // view holder for Twitter Stream item
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            // Each view below is set to VISIBLE or GONE on every bind because holders are recycled
            // and would otherwise keep the state of a previous tweet.
            final Tweet item = items.get(position);
            itemViewHolder.item = item;

            // profile image
            if (item.getProfileImageUrl() != null) {
                itemViewHolder.profileImageView.setVisibility(View.VISIBLE);
                itemViewHolder.profileImageView
                        .setImageUrl(item.getProfileImageUrl())
                        .setCircle()
                        .load();
            } else {
                itemViewHolder.profileImageView.setVisibility(View.GONE);
            }

            // author
            if (item.getUserName() != null) {
                itemViewHolder.authorView.setVisibility(View.VISIBLE);
                itemViewHolder.authorView.setString(item.getUserName());
            } else {
                itemViewHolder.authorView.setVisibility(View.GONE);
            }

            // retweet information
            if (item.isRetweet()) {
                // The label comes from string resources and the retweeter name is appended after
                // one space.
                String retweetedByLabel = context.getString(R.string.twitter_module_retweeted_by);
                itemViewHolder.channelOwnerView.setText(retweetedByLabel + " " + item.getRetweeterName());
                itemViewHolder.retweetContainer.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.retweetContainer.setVisibility(View.GONE);
            }

            // date
            if (item.getRelativeDate() != null) {
                itemViewHolder.dateView.setVisibility(View.VISIBLE);
                itemViewHolder.dateView.setString(item.getRelativeDate());
            } else {
                itemViewHolder.dateView.setVisibility(View.GONE);
            }

            // description
            String description = item.getText();
            if (description != null) {
                itemViewHolder.descriptionView.setVisibility(View.VISIBLE);
                itemViewHolder.descriptionView.setString(description);
            } else {
                itemViewHolder.descriptionView.setVisibility(View.GONE);
            }

            // tweet link
            if (item.getDisplayUrl() != null) {
                itemViewHolder.linkView.setVisibility(View.VISIBLE);
                itemViewHolder.linkView.setString(item.getDisplayUrl());
                // The row shows the short display URL, but a click opens the expanded URL through
                // the app's main activity rather than this adapter's context.
                itemViewHolder.linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ExternalIntents().openWeb(app.getMainActivity(), item.getExpandedUrl());
                    }
                });
            } else {
                itemViewHolder.linkView.setVisibility(View.GONE);
            }

            // media image
            if (item.getMediaUrl() != null) {
                // Media follows the same split: the image loads from the media URL, the link text
                // shows the media display URL, and a click opens the media expanded URL.
                itemViewHolder.imageLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ExternalIntents().openWeb(app.getMainActivity(), item.getMediaExpandedUrl());
                    }
                });

                itemViewHolder.imageView.setImageUrl(item.getMediaUrl()).load();
                itemViewHolder.imageLinkView.setString(item.getMediaDisplayUrl());
                itemViewHolder.imageLinkView.setVisibility(View.VISIBLE);
                itemViewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.imageView.setVisibility(View.GONE);
                itemViewHolder.imageLinkView.setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof HeaderViewHolder) {
            // header view holder
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // The header image comes from the json of the entry at this position, read from
            // header_image.src.
            headerViewHolder.item = items.get(position);

            String bannerImageUrl = headerViewHolder.item.getJson().optJSONObject("header_image").optString("src");
            if (bannerImageUrl != null) {
                headerViewHolder.headerImage.setVisibility(View.VISIBLE);
                // The source is resolved for scale-to-width before loading, and FIT_CENTER keeps
                // the whole banner in view.
                String resolvedImageUrl = ImageUrlHelper.resolveImageUrl(bannerImageUrl, ImageScale.SCALE_TO_WIDTH);
                headerViewHolder.headerImage
                        .setImageUrl(resolvedImageUrl)
                        .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .load();
            }

        } else if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
        }
    }

    /**
     *
     * @return the number of items in the list
     */
    @Override
    public int getItemCount() {
        // The count includes the header entry and any entry without json, since both live in the
        // items list.
        return items.size();
    }

    /**
     *
     * @param position  item position in recycler view
     * @return          int value of type depending item
     */
    @Override
    public int getItemViewType(int position) {
        Tweet item = items.get(position);
        // The size the list has when it has nothing to show: the header entry plus one entry, or
        // just one entry.
        int emptyItemCount = showHeader ? 2 : 1;
        // Trace with showHeader true and items = [header, entry without json]: position 0 has
        // header json, so the first test fails and it becomes HEADER; position 1 has null json and
        // size 2 equals 2, so it becomes EMPTY. With three or more items no row is EMPTY, and an
        // entry without json becomes an ITEM row.
        return (item.getJson() == null && items.size() == emptyItemCount) ?
                RowType.TYPE_EMPTY.ordinal() : (isHeaderPosition(position)) ?
                RowType.TYPE_HEADER.ordinal() : RowType.TYPE_ITEM.ordinal();
    }

    /**
     *
     * @param position  item position in recycler view
     * @return          true if the position holds the header image
     */
    private boolean isHeaderPosition(int position) {
        // Only position 0 can be the header, and only when the header is enabled.
        return showHeader && position == 0;
    }

    /**
     * view holder for tweet item
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        // the tweet item
        public Tweet item;

        // views
        TitanImageView imageView;
        TitanImageView profileImageView;
        ApptitanTextView authorView;
        ApptitanTextView dateView;
        ApptitanTextView descriptionView;
        ApptitanTextView linkView;
        ApptitanTextView imageLinkView;

        LinearLayout retweetContainer;
        ApptitanTextView channelOwnerView;


        /**
         * The item field is set in onBindViewHolder, so it is null until this holder is first
         * bound.
         */
        public ItemViewHolder(final LinearLayout layout) {
            super(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getJson() == null) {
                    }
                }
            });

            imageView = (TitanImageView) layout.findViewById(R.id.twitter_image_image_view);
            profileImageView = (TitanImageView) layout.findViewById(R.id.twitter_profile_image_view);
            authorView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_author);
            dateView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_date);
            descriptionView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_description);
            linkView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_link);
            imageLinkView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_image_link);
            retweetContainer = (LinearLayout) layout.findViewById(R.id.twitter_retweeted_container);
            channelOwnerView = (ApptitanTextView) layout.findViewById(R.id.twitter_channel_owner);
        }
    }

    /**
     * view holder for header image in item list
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        /** the view representing the corresponding list item */
        TitanImageView headerImage;
        /** the list item linked to view */
        public Tweet item;

        public HeaderViewHolder(LinearLayout layout) {
            super(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            headerImage = (TitanImageView) layout.findViewById(R.id.recycler_header_image);
        }
    }

    /**
     * view holder for empty list
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView emptyText;

        public EmptyViewHolder(LinearLayout layout) {
            super(layout);
            emptyText = (ApptitanTextView) layout.findViewById(R.id.apptitan_empty_view);
            // The text colour comes from the app theme and is applied once, when the holder is
            // created, not on each bind.
            emptyText.setTextColor(TitanApp.getInstance().getThemeApplier().getFontColor());
        }
    }
}
