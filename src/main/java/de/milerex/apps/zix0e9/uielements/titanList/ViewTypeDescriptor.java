/*
 * Pairs a view type number with the layout TitanAdapter inflates for it and the BindableViewHolder
 * subclass it builds.
 */
package de.milerex.apps.zix0e9.uielements.titanList;

public class ViewTypeDescriptor<T extends BindableViewHolder> {

    public Class holderClass;
    public int layoutResId;
    public int viewType;

    public ViewTypeDescriptor(Class<T> holderClass, int layoutId, int viewType) {
        this.holderClass = holderClass;
        this.layoutResId = layoutId;
        this.viewType = viewType;
    }
}
