/*
 * Renders each ModuleInfo of a remote list as a row with a title and an optional description.
 * getView reuses a recycled row through the ViewHolder kept in its tag, so the findViewById
 * lookups run only when a row is first inflated. The description is turned from HTML into plain
 * single-line text, or hidden when empty.
 */
package de.milerex.apps.zix0e9.modules.remoteui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.info.ModuleInfo;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;

import java.util.List;

/**
 * Adapter for the items of a remote UI list
 */
public class RemoteItemAdapter extends ArrayAdapter<ModuleInfo> {

    private List<ModuleInfo> items;
    private int layoutResId;

    public RemoteItemAdapter(Context context, int textViewResourceId, List<ModuleInfo> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.layoutResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ModuleInfo item = items.get(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        ViewHolder holder;

        // A null convertView means there is no row to recycle; the new row stores its holder as
        // its tag so that later calls can skip the lookups.
        if(v == null) {

            v = inflater.inflate(layoutResId, null);

            holder = new ViewHolder();
            holder.titleView = (ApptitanTextView) v.findViewById(R.id.news_item_title);
            holder.descriptionView = (ApptitanTextView) v.findViewById(R.id.news_item_description);

            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();

        }

        holder.titleView.setString(item.getTitle());

        if(TitanApp.getInstance().isNotEmpty(item.getDescription())) {

            String unformattedDescription = item.getDescription();
            String html = Html.fromHtml(unformattedDescription).toString();

            // Some cleanup
            html = html.replace('\uFFFC', ' ');
            html = html.replace("  ", " ");
            html = html.replace("\n", " ");
            html = html.trim();

            holder.descriptionView.setString(html);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a recycled row that showed a description takes no
            // space.
            holder.descriptionView.setVisibility(View.GONE);
        }

        return v;
    }

    private class ViewHolder {
        ApptitanTextView titleView;
        ApptitanTextView descriptionView;
    }
}
