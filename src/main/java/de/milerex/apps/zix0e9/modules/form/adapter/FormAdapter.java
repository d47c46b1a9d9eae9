/*
 * Feeds a form's FormItem list into a RecyclerView and maps each item to one of six row kinds:
 * empty state, single-line text, multi-line text, checkbox, media or submit. getItemViewType
 * derives a numeric kind from the item's JSON and type string. onCreateViewHolder inflates the
 * layout and holder for that kind. onBindViewHolder then dispatches on the holder's class. Media
 * and submit rows also receive the owning FormFragment, and media rows receive this adapter as
 * well, so they can reach the form and the list from inside a row.
 */
package de.milerex.apps.zix0e9.modules.form.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.modules.form.fragment.FormFragment;
import de.milerex.apps.zix0e9.modules.form.model.FormItem;
import de.milerex.apps.zix0e9.modules.form.viewholders.CheckBoxViewHolder;
import de.milerex.apps.zix0e9.modules.form.viewholders.MediaViewHolder;
import de.milerex.apps.zix0e9.modules.form.viewholders.MultiLineTextViewHolder;
import de.milerex.apps.zix0e9.modules.form.viewholders.SingleLineTextViewHolder;
import de.milerex.apps.zix0e9.modules.form.viewholders.SubmitViewHolder;
import de.milerex.apps.zix0e9.viewholder.EmptyViewHolder;

import java.util.ArrayList;

public class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reference to this adapter, passed to media rows when they are bound.
     */
    private FormAdapter self;

    private ArrayList<FormItem> items;
    private FormFragment form;

    public FormAdapter(FormFragment form, ArrayList<FormItem> items) {
        this.form = form;
        // The list is copied, so adding or removing entries in the caller's list later doesn't
        // change what is shown. The FormItem objects are shared, so values typed into rows land in
        // the caller's items.
        this.items = new ArrayList<>(items);
        self = this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // These codes must match getItemViewType; any code other than 0 to 3 or 5 falls through to
        // the submit footer.
        if (viewType == 5) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            vh = new EmptyViewHolder(layout);
        } else if (viewType == 0) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_form_list_edit_text, parent, false);
            vh = new SingleLineTextViewHolder(layout);
        } else if (viewType == 1) {
            // Single- and multi-line rows inflate the same layout and differ only in their holder
            // class.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_form_list_edit_text, parent, false);
            vh = new MultiLineTextViewHolder(layout);
        } else if (viewType == 2) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_form_list_checkbox, parent, false);
            vh = new CheckBoxViewHolder(layout);
        } else if (viewType == 3) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_form_list_media_image, parent, false);
            vh = new MediaViewHolder(layout);
        } else {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_module_form_footer_view, parent, false);
            vh = new SubmitViewHolder(layout);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormItem item = items.get(position);

        // The empty-state row has nothing to bind.
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder vh = (EmptyViewHolder) holder;
        } else if (holder instanceof SingleLineTextViewHolder) {
            SingleLineTextViewHolder vh = (SingleLineTextViewHolder) holder;
            vh.bind(item);
        } else if (holder instanceof MultiLineTextViewHolder) {
            MultiLineTextViewHolder vh = (MultiLineTextViewHolder) holder;
            vh.bind(item);
        } else if (holder instanceof CheckBoxViewHolder) {
            CheckBoxViewHolder vh = (CheckBoxViewHolder) holder;
            vh.bind(item);
        } else if (holder instanceof MediaViewHolder) {
            MediaViewHolder vh = (MediaViewHolder) holder;
            vh.bind(item, form, self);
        } else {
            SubmitViewHolder vh = (SubmitViewHolder) holder;
            vh.bind(item, form);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FormItem item = items.get(position);

        // An item without JSON, such as the empty-state placeholder, gets 5. Otherwise the type
        // string picks 0 to 3, and any other type, for example "submit", gets 4. Example: type
        // "checkbox" gives 2, which inflates the checkbox layout.
        return item.getJson() == null ? 5 : item.getType().equals("textfield") ? 0 : item.getType().equals("textarea") ? 1 : item.getType().equals("checkbox") ? 2 : item.getType().equals("media") ? 3 : 4;
    }
}
