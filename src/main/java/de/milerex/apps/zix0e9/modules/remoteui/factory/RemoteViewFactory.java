/*
 * Turns the JSON description of a single remote UI element into an Android view. Each creator
 * reads text, an icon, an image URL or list items, plus an optional "style" object. Each creator
 * also attaches a click handler that passes the element's "detail" object to the owning
 * RemoteUiFragment's openDetail, which opens the next screen. Views are built on the application
 * context taken from TitanApp, not on the fragment's activity.
 */
package de.milerex.apps.zix0e9.modules.remoteui.factory;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.drawee.drawable.ScalingUtils;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.modules.info.ModuleInfo;
import de.milerex.apps.zix0e9.modules.remoteui.adapter.RemoteItemAdapter;
import de.milerex.apps.zix0e9.modules.remoteui.fragment.RemoteUiFragment;
import de.milerex.apps.zix0e9.uielements.ApptitanButtonRaised;
import de.milerex.apps.zix0e9.uielements.ApptitanListView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.ThemedTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteViewFactory {

    /**
     * Application context from TitanApp, used to construct every view this factory creates.
     */
    private Context context;
    private RemoteUiFragment fragment;

    public RemoteViewFactory(RemoteUiFragment fragment) {

        this.fragment = fragment;
        context = TitanApp.getInstance();
    }

    public ThemedTextView createButton(final JSONObject json) {

        ThemedTextView view = new ThemedTextView(context);

        String title = json.optString("title", "");

        // content prefix
        int iconHex = json.optInt("icon", -1);
        // An integer icon is taken as a character code and cast to char, so values above 0xFFFF
        // keep only their low 16 bits. For example, icon 65 with title "Save" gives "A    Save".
        // Otherwise a string icon is prefixed as written, and a missing icon adds nothing.
        if (iconHex != -1) {
            title = Character.toString((char) iconHex) + "    " + title;
        } else {
            String iconAndroid = json.optString("icon", null);
            if (iconAndroid != null) {
                title = iconAndroid + "    " + title;
            }
        }

        view.setText(title);

        // base style
        JSONObject style = json.optJSONObject("style");
        if (style != null) {
            view.applyJsonStyle(style);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The detail is read at click time from the captured JSON; an element without one
                // is still clickable but does nothing.
                JSONObject detail = json.optJSONObject("detail");
                if (detail != null) {
                    fragment.openDetail(detail);
                }
            }
        });

        return view;
    }

    public ApptitanTextView createLabel(final JSONObject json) {

        ApptitanTextView view = new ApptitanTextView(context);

        view.setText(json.optString("text", ""));

        // style
        JSONObject style = json.optJSONObject("style");
        if (style != null) {
            view.applyJsonStyle(style);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                JSONObject detail = json.optJSONObject("detail");
                if (detail != null) {
                    fragment.openDetail(detail);
                }

            }
        });

        return view;
    }

    public TitanImageView createImage(final JSONObject json) {
        String url = json.optString("src", null);

        TitanImageView imageView = new TitanImageView(context);
        // Only the URL and scale type are set here; the fragment calls load on the view after
        // adding it to its container. Only margins are taken from the style.
        imageView.setImageUrl(url)
                .setScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        JSONObject style = json.optJSONObject("style");
        if (style != null) {
            imageView.applyMargins(style);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject detail = json.optJSONObject("detail");
                if (detail != null) {
                    fragment.openDetail(detail);
                }

            }
        });

        return imageView;
    }

    public ApptitanButtonRaised createRaisedButton(final JSONObject json) {

        ApptitanButtonRaised raisedButton = new ApptitanButtonRaised(context);
        raisedButton.setTitleText(json.optString("title", ""));
        raisedButton.applyStyle(json.optJSONObject("style"));

        raisedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject detail = json.optJSONObject("detail");
                if (detail != null) {
                    fragment.openDetail(detail);
                }
            }
        });

        return raisedButton;
    }

    public ApptitanListView createList(final JSONObject json) {
        ApptitanListView listView = new ApptitanListView(context);

        String templateType = json.optString("template", "default");

        if (!templateType.equals("default")) {
        }

        // Each array entry becomes a ModuleInfo; a non-object entry yields null from optJSONObject
        // and is passed to the constructor as is.
        final ArrayList<ModuleInfo> items = new ArrayList<>();
        JSONArray itemArray = json.optJSONArray("items");
        if (itemArray != null) {
            for (int i = 0; i < itemArray.length(); i++) {
                items.add(new ModuleInfo(itemArray.optJSONObject(i)));
            }
        }

        // With no items, the list view is returned without an adapter or click listener, so it
        // shows nothing.
        if (!items.isEmpty()) {

            listView.setAdapter(new RemoteItemAdapter(context, R.layout.item_module_remoteui_list_default, items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes the same items list the adapter was built from, so the
                    // clicked row's own detail is opened.
                    JSONObject detail = items.get(position).getDetail();
                    if (detail != null) {
                        fragment.openDetail(detail);
                    }
                }
            });
        }

        return listView;
    }

}
