/*
 * Feeds a RecyclerView of contacts from a list of ContactItem rows, turning each row into one of
 * five view kinds: an optional header image at the top, an empty-state row, category rows, section
 * headings and contact rows. getItemViewType picks the kind from the row's position and index,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The nested
 * ItemFilter searches allItems by first or last name and, on publish, replaces the shown items
 * list, re-adds the header row and refreshes the view. Category and contact rows react to taps by
 * opening a list or detail fragment through the app's main activity.
 */
package de.milerex.apps.zix0e9.modules.contact.adapter;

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
import de.milerex.apps.zix0e9.modules.contact.ContactItem;
import de.milerex.apps.titan.modules.contact.ui.ContactDetailFragment;
import de.milerex.apps.titan.modules.contact.ui.ContactListFragment;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.galdebex.android.lunamas.util.FileUrlBuilder;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.ArrayList;

import org.json.JSONObject;

public class SectionedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Lets the inner filter class reach the adapter's fields and call notifyDataSetChanged on it.
     */
    private SectionedListAdapter self=this;
    /**
     * Rows currently shown, indexed by adapter position; after a non-empty search with showHeader
     * set, position 0 is the header row inserted by publishResults.
     */
    private ArrayList<ContactItem> items;
    /**
     * Unfiltered source that every search runs over, so clearing the search restores all rows; the
     * header bind also reads its item from here.
     */
    private ArrayList<ContactItem> allItems;
    /**
     * Latest search result; getItemViewType treats an empty one as the empty-state signal,
     * whatever items holds.
     */
    private ArrayList<ContactItem> filteredItems;

    private int layoutId;
    private Context context;

    private boolean showHeader;

    private JSONObject headerJson;
    private Filter filter;


    public SectionedListAdapter(Context context, int layoutId, ArrayList<ContactItem> items, ArrayList<ContactItem> allItems, boolean showHeader, JSONObject headerJson){
        // Each list is copied into a new ArrayList, so clearing or inserting rows here leaves the
        // caller's lists unchanged.
        this.items=new ArrayList<>(items);
        this.allItems=new ArrayList<>(allItems);
        // Starts as a copy of items, so before any search it is empty only when items is empty.
        this.filteredItems=new ArrayList<>(items);
        this.filter = new SectionedListAdapter.ItemFilter();

        this.headerJson = headerJson;

        this.context=context;
        this.layoutId = layoutId;
        this.showHeader = showHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout v;

        // viewType values are RowType ordinals produced by getItemViewType; each inflated layout
        // root must be a LinearLayout because of the casts.
        if(viewType == RowType.TYPE_HEADER.ordinal()){
            v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_header_image, parent, false);
            return new HeaderViewHolder(v);
        }

        if(viewType == RowType.TYPE_EMPTY.ordinal()){
            v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_titan_empty_view, parent, false);
            return new EmptyViewHolder(v);
        }

        if(viewType == RowType.TYPE_SECTION.ordinal()){
            v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_module_contact_list_section_header, parent, false);
            return new SectionViewHolder(v);
        }

        // Category and contact rows share the caller-supplied layoutId and differ only in holder
        // and binding; any viewType not matched above, including TYPE_ITEM, becomes a contact row.
        if(viewType == RowType.TYPE_CATEGORY.ordinal()){
            v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            return new CategoryViewHolder(v);
        }
        else {
            v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            return new ItemViewHolder(v);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        /*
        * contact item
         */
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder h = (ItemViewHolder) holder;
            // Contact rows read from items, the same list getItemViewType indexed, so holder kind
            // and data stay in step.
            h.item = items.get(position);

            // Joins title, first and last name with single spaces and skips null parts; e.g. title
            // "Dr", first "Ana", last null gives "Dr Ana", while title null, first "Ana", last
            // "Lee" gives " Ana Lee" with a leading space.
            String title="";

            if(h.item.getTitle()!=null){
                title = h.item.getTitle();
            }

            if(h.item.getFirstName()!=null){
                title+=" "+h.item.getFirstName();
            }

            if(h.item.getLastName()!=null){
                title+=" "+h.item.getLastName();
            }


            if(!title.equals("") && h.title != null){
                h.title.setString(title);
            }

            h.image.setVisibility(View.VISIBLE);


            String source = h.item.getFileSource();
            // Contacts with a file source get a thumbnail-scale URL resolved by ImageUrlHelper;
            // the rest fall back to the bundled default avatar, both cropped to a circle.
            if(source != null) {

                String resolvedUrl = ImageUrlHelper.resolveImageUrl(source, ImageScale.THUMBNAIL);

                h.image
                        .setImageUrl(resolvedUrl)
                        .setCircle()
                        .load();

            }
            else{
                h.image
                        .setLocalResId(R.drawable.avatar_default)
                        .setCircle()
                        .load();
            }

        }



        /*
        * category item
         */
        else if(holder instanceof CategoryViewHolder) {
            CategoryViewHolder h = (CategoryViewHolder) holder;
            h.item = items.get(position);

            String categoryTitle = h.item.getCategoryTitle();

            // general_category is a placeholder key swapped for the localized category name; any
            // other title is shown as stored.
            if(categoryTitle.equals("general_category")) {
                categoryTitle = context.getString(R.string.contact_general_categoty);
            }

            h.title.setString(categoryTitle);

            // Category rows hide the icon image that the shared layout provides.
            h.image.setVisibility(View.GONE);
        }



        /*
        * section view
         */
        else if(holder instanceof SectionViewHolder) {
            SectionViewHolder h = (SectionViewHolder) holder;
            h.item = items.get(position);

            String categoryTitle = h.item.getCategoryTitle();

            if(categoryTitle.equals("general_category")) {
                categoryTitle = context.getString(R.string.contact_general_categoty);
            }

            h.titleView.setText(categoryTitle);

            // Section headings take the theme's bar color at every bind.
            h.titleView.setTextColor(TitanApp.getInstance().getThemeApplier().getBarColor());
        }


        /*
        * header item
         */
        else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            // The header row is position 0, so this reads the first unfiltered item; the image
            // itself comes from headerJson's meta.header_image.src.
            h.item = allItems.get(position);

            JSONObject meta = headerJson.optJSONObject("meta");
            JSONObject headerObject = meta.optJSONObject("header_image");
            String uri = headerObject.optString("src");

            if(uri != null){

                // The src value is turned into a full file URL through the app's Lunamas instance
                // and scaled to fit inside the view without cropping.
                String resolvedUrl = FileUrlBuilder.buildFileUrl(TitanApp.getInstance().getLunamas(), uri);

                h.image
                        .setImageUrl(resolvedUrl)
                        .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .load();

                h.image.setVisibility(View.VISIBLE);

            }

        }



        /*
        * empty view item
         */
        else if (holder instanceof EmptyViewHolder) {
            // The empty row needs no per-position data; its text color is set when the holder is
            // created.
            EmptyViewHolder h = (EmptyViewHolder) holder;
        }




    }

    @Override
    public int getItemCount() {
        // The count includes the header row and the single placeholder row added when a search
        // finds nothing.
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        ContactItem item = items.get(position);
        // Number of leading rows before real content: one when a header is shown, otherwise zero.
        int startPosition = showHeader?1:0;

        // The empty state wins over every other kind. Example: with showHeader false, a single row
        // with null JSON gives size 1 == 0+1, so it is empty; after a search with no matches,
        // items holds only the placeholder and filteredItems is empty, so position 0 is empty even
        // with showHeader true.
        if((item.getJson()==null && items.size() == (startPosition+1)) || (filteredItems.size()==0)){
            return RowType.TYPE_EMPTY.ordinal();
        }
        else if(isHeaderPosition(position)){
            return RowType.TYPE_HEADER.ordinal();
        }
        else if(item.getIndex() == 0){
            return RowType.TYPE_CATEGORY.ordinal();
        }

        else if(item.getIndex() == 2){
            return RowType.TYPE_SECTION.ordinal();
        }
        else {
            return RowType.TYPE_ITEM.ordinal();
        }

    }


    private boolean isHeaderPosition(int position){
        if(showHeader && position == 0){
            return true;
        }
        else{
            return false;
        }
    }


    /**
     * Returns the filter that matches contacts by first or last name.
     */
    @Override
    public Filter getFilter() {
        // The constructor already creates the filter, so a new one is built here only if the field
        // is null.
        if (filter == null){
            filter = new ItemFilter();
        }
        return filter;
    }


    /**
     * custom ItemFilter for filtering items
     */
    private class ItemFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Matching is case-insensitive: the query is lowercased here and each name is
            // lowercased before the substring test.
            String filterString = constraint.toString().toLowerCase();
            // An empty query returns a copy of every unfiltered row, which restores the full list.
            if(filterString==null || filterString.length()==0){
                ArrayList<ContactItem> list = new ArrayList<>(allItems);
                results.values = list;
                results.count = list.size();

            }
            else {
                // Iterates a copy of allItems because performFiltering runs on a worker thread,
                // not the main thread.
                ArrayList<ContactItem> allItemsCopy = new ArrayList<>(allItems);
                ArrayList<ContactItem> filteredList = new ArrayList<>();

                for(ContactItem item : allItemsCopy){
                    String first = item.getFirstName();
                    String last = item.getLastName();

                    // Only first and last names are searched; e.g. query "an" matches first name
                    // "Ana" or last name "Hansen", a match only in the title or category does not
                    // count, and rows with both names null never match.
                    if((first!=null && first.toLowerCase().contains(filterString) )||(last!=null && last.toLowerCase().contains(filterString))){
                        filteredList.add(item);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; replaces the shown rows only when the result differs from them.
            filteredItems = (ArrayList<ContactItem>) results.values;

            // apply filtered items to original list
            if(!self.items.equals(self.filteredItems)) {
                // Reached only when the new result differs element by element from the shown rows;
                // an equal result clears and redraws nothing.
                self.items.clear();

                if(self.filteredItems == null || self.filteredItems.size() <= 0){
                    // No matches leave one placeholder row with null JSON and no header, which
                    // getItemViewType shows as the empty state and whose taps do nothing.
                    self.items.add(new ContactItem(null,0));
                }
                else{
                    // items now refers to the same list object as filteredItems, so inserting the
                    // header next also adds it to filteredItems.
                    self.items=self.filteredItems;
                    if(showHeader) {
                        self.items.add(0, new ContactItem(self.headerJson,0)); // add header item
                    }
                }

                // A full refresh is used because both the row count and the row kinds can change
                // with any search.
                self.notifyDataSetChanged();
            }

        }
    }




    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView emptyText;

        public EmptyViewHolder(LinearLayout itemView) {
            super(itemView);
            this.emptyText = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);

            // The empty-state text takes the theme bar color once, when the holder is created.
            this.emptyText.setTextColor(TitanApp.getInstance().getThemeApplier().getBarColor());
        }
    }

    // ViewHolder for the header image row
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ContactItem item;
        TitanImageView image;

        public HeaderViewHolder(LinearLayout itemView) {

            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


            this.image = (TitanImageView) itemView.findViewById(R.id.recycler_header_image);

        }
    }


    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public ContactItem item;

        public SectionViewHolder(LinearLayout itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactItem clickedItem = item;
                }
            });

            this.titleView = (TextView) itemView.findViewById(R.id.contact_list_item_section_title);

        }

    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView title;
        TitanImageView image;
        public ContactItem item;

        public CategoryViewHolder(LinearLayout itemView) {

            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ContactItem clickedItem = item;

                    JSONObject json = clickedItem.getJson();

                    // Only rows carrying JSON react to taps; the empty placeholder has none.
                    if(json!=null){
                        // The adapter must be built with the TitanApp application context; any
                        // other Context makes this cast throw ClassCastException.
                        TitanApp app = (TitanApp) context;

                        ContactListFragment fragment = null;

                        // Opens a nested contact list for the tapped category, passing on the same
                        // header JSON, and keeps the current list on the back stack.
                        fragment = ContactListFragment.newInstance(clickedItem.getCategoryTitle(), headerJson, 1, true);

                        app.getMainActivity().showFragment(fragment,
                                FragmentMode.REPLACE_WITH_BACKSTACK);
                    }

                }
            });

            this.title = (ApptitanTextView) itemView.findViewById(R.id.contact_list_item_title);
            this.image = (TitanImageView) itemView.findViewById(R.id.contact_list_icon_image_view);


        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView title;
        TitanImageView image;
        public ContactItem item;

        public ItemViewHolder(LinearLayout itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ContactItem clickedItem = item;

                    JSONObject json = clickedItem.getJson();

                    // As with categories, a row without JSON ignores the tap.
                    if(json!=null){
                        TitanApp app = (TitanApp) context;

                        ContactDetailFragment fragment = null;

                        // Opens the contact's detail view titled with its full name, placed on the
                        // back stack so going back returns to this list.
                        fragment = ContactDetailFragment.newInstance(clickedItem.getFullName(), clickedItem);

                        app.getMainActivity().showFragment(fragment,
                                FragmentMode.REPLACE_WITH_BACKSTACK);
                    }

                }
            });


            this.title = (ApptitanTextView) itemView.findViewById(R.id.contact_list_item_title);
            this.image = (TitanImageView) itemView.findViewById(R.id.contact_list_icon_image_view);


        }
    }

}
