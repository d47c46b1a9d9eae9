/*
 * Feeds the FAQ RecyclerView with five kinds of rows: header, section, category, question and
 * empty. getItemViewType chooses the kind by checking the empty case and the header position
 * before the NewsItem index (0 is a category, 2 a section, anything else a question).
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it from items.
 * FaqFilter searches allItems by title and description and swaps the result into items. Tapping a
 * question opens FaqDetailFragment with the meta headings, and tapping a category opens a new
 * FaqListFragment of type 1 titled with that category.
 */
package de.milerex.apps.zix0e9.modules.faq.list;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.modules.faq.detail.FaqDetailFragment;
import de.milerex.apps.zix0e9.modules.faq.detail.FaqListFragment;
import de.milerex.apps.zix0e9.modules.faq.model.NewsItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter for the FAQ list with optional header, sections, categories and a search filter.
 */
public class FaqListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown. It starts as a copy of the display list and, after a filter runs, is
     * the filter's result list itself.
     */
    private ArrayList<NewsItem> items;
    /**
     * Search source, so a search covers these rows and not the category rows.
     */
    private ArrayList<NewsItem> allItems;
    /**
     * Last filter result. When it is empty, every row reports the empty type.
     */
    private ArrayList<NewsItem> filteredItems;

    private Context context;
    /**
     * Holds the layout id passed in; onCreateViewHolder inflates its own fixed layouts instead.
     */
    private int mode;
    private Filter filter;
    private TitanApp app = TitanApp.getInstance();
    /**
     * Gives the filter's callbacks a reference for notifying this adapter.
     */
    private FaqListAdapter adapter = this;
    private boolean hasHeader;

    private JSONObject itemJson;

    private String titleQuestion;
    private String titleAnswer;

    public FaqListAdapter(Context context, int layout, ArrayList<NewsItem> items, ArrayList<NewsItem> allItems, boolean hasHeader, JSONObject itemJson) {
        // The lists are copied, so filtering here leaves the fragment's lists unchanged.
        this.items = new ArrayList<NewsItem>(items);
        this.allItems = new ArrayList<NewsItem>(allItems);
        this.filteredItems = new ArrayList<NewsItem>(items);

        this.filter = new FaqFilter();

        this.itemJson = itemJson;

        this.context = context;
        this.mode = layout;

        this.hasHeader = hasHeader;

        JSONObject meta_object = itemJson.optJSONObject("meta");
        if(meta_object != null){
            // optString with a null fallback leaves a heading null when meta lacks it, which hides
            // that heading on the detail page.
            this.titleQuestion = meta_object.optString("title_question", null);
            this.titleAnswer = meta_object.optString("title_answer", null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // This default layout is used only by the question branch at the end; the other branches
        // inflate their own.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_faq_list, parent, false);

        RecyclerView.ViewHolder holder;

        if(i == RowType.TYPE_HEADER.ordinal()) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image, parent, false);
            holder = new HeaderViewHolder(header);
        }else if(i == RowType.TYPE_EMPTY.ordinal()){
            LinearLayout emptyView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            holder = new EmptyViewHolder(emptyView);
        }else if(i == RowType.TYPE_SECTION.ordinal()){
            LinearLayout section = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_contact_list_section_header, parent, false);
            holder = new SectionViewHolder(section);
        }else if(i == RowType.TYPE_CATEGORY.ordinal()){
            LinearLayout category = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_faq_list, parent, false);
            holder = new CategoryViewHolder(category);
        }else{
            holder = new ItemViewHolder(linearLayout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof ItemViewHolder){
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            NewsItem itemObject = this.items.get(i);
            holder.item = itemObject;

            // A missing title is shown as an empty string.
            String title = itemObject.getTitle() != null ? itemObject.getTitle() : "";

            holder.title.setString(title);

        }else if(viewHolder instanceof CategoryViewHolder){
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            NewsItem itemObject = this.items.get(i);
            holder.item = itemObject;

            // Titel übersetzen
            String title = itemObject.getCategoryTitle();

            // The key "general_category" is replaced by a localized string; other titles are shown
            // as stored.
            if(title.equals("general_category")) {
                title = context.getString(R.string.contact_general_categoty);
            }

            holder.title.setString(title);
        }else if(viewHolder instanceof SectionViewHolder){
            SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
            NewsItem itemObject = this.items.get(i);
            sectionViewHolder.item = itemObject;
            String title = itemObject.getCategoryTitle();

            if(title.equals("general_category")) {
                title = context.getString(R.string.contact_general_categoty);
            }

            sectionViewHolder.title.setText(title);
        }
        else if(viewHolder instanceof HeaderViewHolder){
            // The header row only keeps its item; the image view is not filled here.
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            NewsItem itemObject = items.get(i);
            holder.item = itemObject;
        }else if(viewHolder instanceof EmptyViewHolder){
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem itemObject = items.get(position);

        // Because && binds tighter than ||, this is true for a lone item without JSON (the
        // placeholder), or at any position when the last filter found nothing.
        if(itemObject.getJson() == null && items.size() == 1 || filteredItems.size() == 0){
            return RowType.TYPE_EMPTY.ordinal();
        }else if(isHeaderPosition(position)){
            return RowType.TYPE_HEADER.ordinal();
        }else if(itemObject.getIndex() == 0){
            return RowType.TYPE_CATEGORY.ordinal();
        }else if(itemObject.getIndex() == 2){
            return RowType.TYPE_SECTION.ordinal();
        }else{
            return RowType.TYPE_ITEM.ordinal();
        }
    }

    private boolean isHeaderPosition(int position){
        if(hasHeader && position == 0){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new FaqFilter();

        return filter;
    }

    private class FaqFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // The query is lowercased once and compared with lowercased titles and descriptions,
            // so "Login" matches "login help".
            String filterString = constraint.toString().toLowerCase();
            if (filterString != null && filterString.length() != 0) {
                // Iterates over a copy, so allItems is never changed by the search.
                ArrayList<NewsItem> list = new ArrayList<>(allItems);
                ArrayList<NewsItem> result = new ArrayList<>();
                for (final NewsItem listItem : list) {
                    String title = listItem.getTitle();
                    String description = listItem.getDescription();
                    if ((title != null && title.toLowerCase().contains(filterString)) || (description != null && description.toLowerCase().contains(filterString))) {
                        result.add(listItem);
                    }
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
            } else {
                // An empty query returns every searchable row.
                final ArrayList<NewsItem> list = new ArrayList<>(allItems);
                filterResults.values = list;
                filterResults.count = list.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread after performFiltering.
            filteredItems = (ArrayList<NewsItem>) results.values;
            // The list is rebuilt only when the result differs from the rows shown.
            if (!items.equals(filteredItems)) {
                items.clear();

                if(filteredItems != null && filteredItems.size() > 0){
                    // items becomes the result list itself, so the header added below also lands
                    // in filteredItems.
                    items = filteredItems;

                    if(hasHeader){
                        // With a header, a row built from the module JSON is put back at position
                        // 0 so the header stays on top.
                        items.add(0, new NewsItem(itemJson, 0));
                    }

                }else{
                    // filteredItems is empty here, so getItemViewType reports this placeholder as
                    // the empty row.
                    items.add(new NewsItem(null, 0));
                }

                // A full rebind, because rows may have been added, removed or reordered.
                adapter.notifyDataSetChanged();
            }


        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView title;
        public EmptyViewHolder(LinearLayout itemView){
            super(itemView);
            title = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);
            // The empty view's text uses the theme's dimmed highlight colour.
            title.setTextColor(TitanApp.getInstance().getThemeApplier().getFontHighlightDim());
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public NewsItem item;
        TitanImageView image;

        public HeaderViewHolder(LinearLayout itemView){
            super(itemView);
            // Header taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            image = (TitanImageView) itemView.findViewById(R.id.recycler_header_image);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        public NewsItem item;
        TextView title;
        public SectionViewHolder(LinearLayout itemView){
            super(itemView);
            // Section taps only read the bound item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsItem object = item;

                }
            });
            title = (TextView) itemView.findViewById(R.id.contact_list_item_section_title);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public NewsItem item;
        ApptitanTextView title;

        public CategoryViewHolder(LinearLayout itemView){
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsItem clickedItem = item;

                    // The empty placeholder has null JSON and opens nothing.
                    if(clickedItem.getJson() != null){
                        // The new list receives the same module JSON with type 1. The category
                        // title becomes its fragment title, which its buildItems compares against
                        // in category mode.
                        FaqListFragment faqListFrag = FaqListFragment.newInstance(clickedItem.getCategoryTitle(), itemJson, 1);
                        app.getMainActivity().showFragment(faqListFrag, FragmentMode.REPLACE_WITH_BACKSTACK);
                    }

                }
            });
            title = (ApptitanTextView) itemView.findViewById(R.id.faq_list_item_title);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public NewsItem item;
        ApptitanTextView title;

        public ItemViewHolder(LinearLayout itemView){
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsItem itemObject = item;
                    // Opens the detail page titled with the question, passing along the headings
                    // read from meta.
                    if(itemObject.getJson() != null){
                        FaqDetailFragment faqDetailFragment = FaqDetailFragment.newInstance(itemObject.getTitle(), itemObject, titleQuestion, titleAnswer);
                        app.getMainActivity().showFragment(faqDetailFragment, FragmentMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });
            title = (ApptitanTextView) itemView.findViewById(R.id.faq_list_item_title);
        }
    }
}
