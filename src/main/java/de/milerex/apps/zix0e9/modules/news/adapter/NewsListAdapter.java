/*
 * Binds a list of NewsItem objects to a RecyclerView, where each position becomes one of three row
 * kinds: a header image, an empty-state message, or a news entry. getItemViewType picks the kind
 * from the item list and the hasHeader flag. onCreateViewHolder then inflates the matching layout
 * and holder, and onBindViewHolder fills it. News rows show a title, an optional date, a
 * description reduced to plain text and an image whose scale depends on the row layout. Tapping a
 * row that carries JSON opens NewsDetailFragment on the back stack.
 */
package de.milerex.apps.zix0e9.modules.news.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.news.fragment.NewsDetailFragment;
import de.milerex.apps.zix0e9.modules.news.model.NewsItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<NewsItem> items;
    private Context context;
    /**
     * Row layout used for news entries; it also picks the image scale, SCALE_TO_WIDTH for the
     * big-item layout and THUMBNAIL for every other layout.
     */
    private int layoutResId;
    /**
     * When true, index 0 of items is the header row, and the empty-list check expects two items
     * instead of one.
     */
    private boolean hasHeader;
    private boolean showPreviewText;

    public NewsListAdapter(Context context, List<NewsItem> newsItems, int layoutResId, boolean hasHeader, boolean showPreviewText) {
        this.items = newsItems;
        this.context = context;
        this.layoutResId = layoutResId;
        this.hasHeader = hasHeader;
        this.showPreviewText = showPreviewText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The news-row layout is inflated for every view type and then replaced for header and
        // empty rows. The root of each layout must be a LinearLayout, or the cast throws
        // ClassCastException.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);

        RecyclerView.ViewHolder vh;

        // View types are RowType ordinals, the same values getItemViewType returns.
        if (viewType == RowType.TYPE_HEADER.ordinal()) {
            view = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_header_image, parent, false);

            vh = new HeaderViewHolder(view);
        } else if(viewType == RowType.TYPE_EMPTY.ordinal()) {
            view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_titan_empty_view, parent, false);

            vh = new EmptyViewHolder(view);
        } else {
            vh = new NewsItemViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof NewsItemViewHolder) {
            NewsItemViewHolder newsHolder = (NewsItemViewHolder) holder;

            // Positions index the item list directly, so a header item, when present, sits at
            // index 0 of the same list.
            NewsItem item = items.get(position);
            newsHolder.item = item;
            newsHolder.titleView.setString(item.getTitle());

            // Not every row layout has a date view; findViewById returns null there, so the date
            // is skipped.
            if (newsHolder.dateView != null) {
                newsHolder.dateView.setString(TitanApp.getInstance().formatDate(item.getPubDate().optString("date"), item.getPubDate().optString("timezone"), false));
            }

            String description = item.getDescription();

            // Script elements are removed case-insensitively before HTML parsing; the non-greedy
            // match stops at the first "/>" or "</script>". For example,
            // "<p>Hi</p><SCRIPT>x()</SCRIPT>" keeps only the paragraph text.
            description = Html.fromHtml(description.replaceAll("(?i)<script.*?(/>|</script>)", ""), null, null).toString();
            // Object-replacement characters that fromHtml leaves for images become spaces and
            // newlines become spaces. Double spaces are collapsed in a single pass, so three
            // spaces end up as two.
            description = description . replace('\ufffc', ' ') . replace("  ", " ") . replace("\n", " ") . trim();

            newsHolder.descriptionView.setString(description);

            // The description is always bound but hidden when preview text is off. Visibility is
            // set in both branches because holders are recycled with an earlier row's state.
            if(showPreviewText) {
                newsHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                newsHolder.descriptionView.setVisibility(View.GONE);
            }


            // Both branches set visibility so that a recycled holder does not keep the image state
            // of a previous row.
            if(item.getImageUrl() == null) {
                newsHolder.imageView.setVisibility(View.GONE);
            } else {
                newsHolder.imageView.setVisibility(View.VISIBLE);
                // Only the big-item layout requests a full-width image; the other layouts load a
                // thumbnail.
                if(layoutResId == R.layout.item_module_news_list_big_item) {
                    String url = ImageUrlHelper.resolveImageUrl(item.getImageUrl(), ImageScale.SCALE_TO_WIDTH);
                    newsHolder.imageView.setImageUrl(url).load();
                } else {
                    String url = ImageUrlHelper.resolveImageUrl(item.getImageUrl(), ImageScale.THUMBNAIL);
                    newsHolder.imageView.setImageUrl(url).load();
                }
            }

        } else if (holder instanceof HeaderViewHolder){
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.item = items.get(position);
            // The header item is built from the module meta object, and NewsListFragment adds it
            // only when meta.header_image carries a src entry, so this chain finds an object.
            String imageUrlFromJson = headerHolder.item.getJson().optJSONObject("header_image").optString("src");
            if(imageUrlFromJson != null){
                headerHolder.headerImage.setVisibility(View.VISIBLE);

                String url = ImageUrlHelper.resolveImageUrl(imageUrlFromJson, ImageScale.SCALE_TO_WIDTH);
                headerHolder.headerImage.setImageUrl(url).setScaleType(ScalingUtils.ScaleType.FIT_CENTER).load();
            }
        } else if(holder instanceof EmptyViewHolder) {
            // Empty rows need no binding; their text colour is applied once in the holder
            // constructor.
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;

        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header item and any placeholder item the fragment appended.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem item = items.get(position);

        // The list size at which only the placeholder remains. For example, with a header,
        // [header, placeholder] has size 2, which equals count, so position 1 becomes TYPE_EMPTY
        // while the header's non-null JSON keeps position 0 a header.
        int count = hasHeader ? 2 : 1;

        // The empty check is evaluated before the header check.
        return (item.getJson() == null && items.size() == count) ?
                RowType.TYPE_EMPTY.ordinal() :
                isHeaderPosition(position) ?
                        RowType.TYPE_HEADER.ordinal() :
                        RowType.TYPE_ITEM.ordinal();
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader && position == 0;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public NewsItem item;
        TitanImageView headerImage;

        public HeaderViewHolder(LinearLayout itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clicks on the header do nothing
                }
            });

            headerImage = (TitanImageView) itemView.findViewById(R.id.recycler_header_image);
        }
    }

    class NewsItemViewHolder extends RecyclerView.ViewHolder {
        public NewsItem item;
        TitanImageView imageView;
        ApptitanTextView titleView;
        ApptitanTextView dateView;
        ApptitanTextView descriptionView;

        public NewsItemViewHolder(LinearLayout itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read from the holder field at click time, and onBindViewHolder
                    // updates that field on each rebind, so the click opens the row currently
                    // shown.
                    NewsItem item = NewsItemViewHolder.this.item;
                    // Rows without JSON, such as the placeholder item, do not open a detail page.
                    if(item.getJson() != null) {
                        NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(
                                item.getTitle(), item.getJson());

                        TitanApp.getInstance().getMainActivity().showFragment(detailFragment, FragmentMode.REPLACE_WITH_BACKSTACK);
                    }

                }
            });

            imageView = (TitanImageView) itemView.findViewById(R.id.news_image_image_view);
            titleView = (ApptitanTextView) itemView.findViewById(R.id.news_item_title);
            dateView = (ApptitanTextView) itemView.findViewById(R.id.news_item_date);
            descriptionView = (ApptitanTextView) itemView.findViewById(R.id.news_item_description);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView emptyView;

        public EmptyViewHolder(LinearLayout itemView) {
            super(itemView);

            emptyView = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
            // The empty-state text takes the theme font colour when the holder is created.
            emptyView.setTextColor(TitanApp.getInstance().getThemeApplier().getFontColor());
        }
    }

}
