/*
 * Adapts a list of TitanItems for a RecyclerView through one shared, lazily created instance, so
 * items and view types set through getInstance() apply wherever it is attached. getItemViewType
 * picks a type per row, and onCreateViewHolder inflates the layout for it and builds the holder.
 * onBindViewHolder then hands the holder the header image or the item's payload. setItems and
 * setViewTypes must be called before the list is shown, as item count and holder creation read
 * them directly.
 */
package de.milerex.apps.zix0e9.uielements.titanList;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.viewholder.EmptyViewHolder;
import de.milerex.apps.zix0e9.viewholder.HeaderImageViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class TitanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static TitanAdapter instance;

    public static TitanAdapter getInstance() {
        if (instance == null) {
            instance = new TitanAdapter();
        }
        return instance;
    }

    private List<TitanItem> items;
    private ViewTypeDescriptor[] viewTypes;
    private String headerImage;

    /**
     * Reserved negative types for rows with no item; they are checked before the registered
     * descriptors, so a descriptor using -100 or -200 is never reached.
     */
    public static int VIEW_TYPE_EMPTY = -100;
    public static int VIEW_TYPE_HEADER = -200;

    public void setItems(List<TitanItem> items) {
        this.items = items;
    }

    public void setViewTypes(ViewTypeDescriptor... viewTypes) {
        this.viewTypes = viewTypes;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;


        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_header, parent, false);
            holder = new HeaderImageViewHolder(view);
        } else if (viewType == VIEW_TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            // create the holder class registered for this view type via reflection
            for (ViewTypeDescriptor type : viewTypes) {
                if (viewType == type.viewType) {
                    try {
                        View view = LayoutInflater.from(parent.getContext()).inflate(type.layoutResId, parent, false);
                        return (RecyclerView.ViewHolder) Class.forName(type.holderClass.getName()).getConstructor(View.class).newInstance(view);

                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These checks are separate ifs, not else-ifs, so a holder matching several of these types
        // gets each binding.
        if (holder instanceof HeaderImageViewHolder) {
            HeaderImageViewHolder headerViewHolder = (HeaderImageViewHolder) holder;
            headerViewHolder.bind(headerImage);
        }
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        }
        if (holder instanceof BindableViewHolder) {
            TitanItem item = items.get(position);
            BindableViewHolder bvh = (BindableViewHolder) holder;
            bvh.bind(item.payload);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        TitanItem item = items.get(position);
        // A null entry at position 0 becomes the header when a header image is set; other null
        // entries and items flagged empty use the empty layout. With items [null, A of type 3] and
        // a header image, row 0 is the header and row 1 is type 3; without one, row 0 is empty.
        if (item == null) {
            if (isHeaderPosition(position)) {
                return VIEW_TYPE_HEADER;
            }
            return VIEW_TYPE_EMPTY;
        } else {
            if (item.isEmptyItem) {
                return VIEW_TYPE_EMPTY;
            }
            return item.viewType;
        }
    }

    private boolean isHeaderPosition(int position) {
        return headerImage != null && position == 0;
    }
}
