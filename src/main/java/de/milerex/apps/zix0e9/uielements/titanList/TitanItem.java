/*
 * One list row: a payload with the view type it is shown with, or an empty-row marker that
 * TitanAdapter shows with its empty layout.
 */
package de.milerex.apps.zix0e9.uielements.titanList;

public class TitanItem {

    public Object payload;
    public int viewType;

    public boolean isEmptyItem = false;

    public TitanItem(Object payload, int viewType) {
        this.payload = payload;
        this.viewType = viewType;
        this.isEmptyItem = false;
    }

    public TitanItem(boolean isEmptyItem) {
        this.isEmptyItem = isEmptyItem;
    }
}
