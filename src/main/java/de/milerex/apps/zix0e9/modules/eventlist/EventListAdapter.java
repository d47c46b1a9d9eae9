/*
 * Feeds a RecyclerView from a single list of EventItem objects that mixes three row kinds.
 * getItemViewType maps each item to a RowType ordinal, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it from the item at the same position. Section
 * headers and ordinary rows share the list, so adapter positions are indexes into items. A lone
 * item without JSON stands for an empty list and gets a placeholder row. Tapping an ordinary row
 * opens EventDetailFragment, but only for events whose JSON has a time_from or appointment_from
 * object.
 */
package de.milerex.apps.zix0e9.modules.eventlist;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.RowType;
import de.milerex.apps.zix0e9.util.ImageUrlHelper;
import de.milerex.apps.zix0e9.modules.eventdetail.EventDetailFragment;
import de.milerex.apps.zix0e9.modules.events.model.EventItem;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;
import de.galdebex.android.toolbox.media.image.scaling.ImageScale;

import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the event list
 */
public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<EventItem> items;
    private TitanApp app;

    /**
     * @param fragContext
     * @param resource
     * @param items
     */
    public EventListAdapter(Context fragContext, int resource, List<EventItem> items){
        this.app = TitanApp.getInstance();
        this.context = fragContext;
        this.items = items;
    }

    /**
     * Returns the correct viewholder - depending on the value which comes from the function "getItemViewType".
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This layout is returned only when viewType matches none of the three RowType ordinals,
        // since each known type inflates its own layout and returns early.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_event_list, parent, false);

        // handle different viewtypes
        // return in every if the view to avoid the default return (the last statement)
        if (viewType == RowType.TYPE_ITEM.ordinal()) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_event_list, parent, false);
            return new ItemViewHolder(itemLayout);

        } else if(viewType == RowType.TYPE_SECTION.ordinal()) {
            LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_event_list_section_header, parent, false);
            return new SectionViewHolder(headerLayout);

        } else if(viewType == RowType.TYPE_EMPTY.ordinal()) {
            LinearLayout emptyLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            return new EmptyViewHolder(emptyLayout);
        }

        return new ItemViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        // Dispatches on the holder class, which onCreateViewHolder picked from getItemViewType, so
        // the item at i is of the matching kind.
        if (v instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) v;
            final EventItem item = items.get(i);

            // Stored on the holder because holders are recycled; the click listener reads this
            // field at click time, so it opens the item bound last.
            holder.item = item;

            if (item.getTitle() != null) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setString(item.getTitle());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            // formatTime(false) is called twice, once to test and once to show; a null result
            // hides the date line.
            if (item.formatTime(false) != null) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setString(item.formatTime(false));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }

            // Ordinary rows load a thumbnail-scaled image when a file id exists; unlike the detail
            // screen, this checks only for null.
            if (item.getFileId() != null) {
                String url = ImageUrlHelper.resolveImageUrl(item.getFileId(), ImageScale.THUMBNAIL);
                holder.imageView.setImageUrl(url).load();
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

        } else if (v instanceof SectionViewHolder) {
            SectionViewHolder holder = (SectionViewHolder) v;
            EventItem item = items.get(i);

            if (item.getTitle() != null) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.getTitle());

                // Section titles take the theme's bar color, the same color the detail screen uses
                // for its title.
                int defaultColor = app.getThemeApplier().getBarColor();
                holder.titleView.setTextColor(defaultColor);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

        } else if (v instanceof EmptyViewHolder) {
            // Nothing is bound here; the placeholder's text color is already set in the holder's
            // constructor.
            EmptyViewHolder holder = (EmptyViewHolder) v;
            // no content

        }
    }

    @Override
    public int getItemCount() {
        // The count covers header rows and the empty placeholder as well as events.
        return items.size();
    }

    /**
     * here we are able to add different types of rows to the list
     * to check the type of an item and decide which kind of row to load
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        EventItem currItem = items.get(position);

        // The empty row needs both conditions: an item without JSON in a longer list is typed as a
        // header or standard row instead.
        if (currItem.getJson() == null && items.size() == 1) { // empty view
            return RowType.TYPE_EMPTY.ordinal();

        } else if (currItem.isHeader()) { // section header
            return RowType.TYPE_SECTION.ordinal();

        } else { // standard item
            return RowType.TYPE_ITEM.ordinal();
        }
    }

    /**
     * A custom ViewHolder extended from ViewHolder
     * this class represents the viewholder for a header / section in the list
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        TextView titleView;

        public SectionViewHolder(LinearLayout itemView) {
            super(itemView);
            this.rootLayout = itemView;

            // find views
            titleView = (TextView) itemView.findViewById(R.id.event_list_item_section_title);
        }
    }

    /**
     * A custom ViewHolder extended from ViewHolder
     * this class represents the viewholder for "normal" items in the list
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        public EventItem item;

        ApptitanTextView titleView;
        ApptitanTextView dateView;
        TitanImageView imageView;

        public ItemViewHolder(LinearLayout itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the holder's current item rather than one captured when the listener
                    // was made, since the listener is set only once per holder.
                    EventItem item = ItemViewHolder.this.item;

                    JSONObject timeFrom = item.getJson().optJSONObject("time_from");
                    JSONObject appointmentFrom = item.getJson().optJSONObject("appointment_from");

                    // Only whether either object exists matters here: json is tested for null and
                    // not used otherwise, so an event with neither key ignores the tap.
                    JSONObject json = null;

                    // en or disable ability to open detail view depending if time_from or appointment_from exists
                    if (timeFrom != null) {
                        json = timeFrom;
                    } else if (appointmentFrom != null) {
                        json = appointmentFrom;
                    }

                    if (json != null) {
                        EventDetailFragment eventDetailFragment = EventDetailFragment.newInstance(item.getTitle(), item);
                        app.getMainActivity().showFragment(eventDetailFragment, FragmentMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });

            this.rootLayout = itemView;

            // find views
            titleView = (ApptitanTextView) itemView.findViewById(R.id.event_list_item_title);
            dateView = (ApptitanTextView) itemView.findViewById(R.id.event_list_item_date);
            imageView = (TitanImageView) itemView.findViewById(R.id.event_list_item_image);

        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView emptyView;

        public EmptyViewHolder(LinearLayout itemView) {
            super(itemView);

            // The empty-message view is colored with the theme's bar color once at creation, so
            // onBindViewHolder has nothing to do for this row.
            emptyView = (ApptitanTextView) itemView.findViewById(R.id.apptitan_empty_view);

            // use the app's main color
            emptyView.setTextColor(TitanApp.getInstance().getThemeApplier().getBarColor());
        }

    }

}
