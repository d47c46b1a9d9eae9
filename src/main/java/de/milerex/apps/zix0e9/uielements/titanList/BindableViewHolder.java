package de.milerex.apps.zix0e9.uielements.titanList;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * A row of a Titan list: bind() keeps the row's object, a tap on the row calls onClick().
 */
public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

    protected Object item;

    public BindableViewHolder(View itemView) {
        super(itemView);
        // The listener is set once per holder. RecyclerView reuses holders, so onClick must read
        // the item from the latest bind().
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BindableViewHolder.this.onClick();
            }
        });
    }

    public void bind(Object item) {
        this.item = item;
    }

    public abstract void onClick();
}
