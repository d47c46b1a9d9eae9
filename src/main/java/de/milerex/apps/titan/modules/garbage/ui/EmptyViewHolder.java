/*
 * A RecyclerView row holder that only wraps the given LinearLayout; it binds no data and handles
 * no clicks.
 */
package de.milerex.apps.titan.modules.garbage.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(LinearLayout item) {
        super(item);
    }
}
