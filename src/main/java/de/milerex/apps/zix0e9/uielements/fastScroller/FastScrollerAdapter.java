/*
 * Supplies the bubble text FastScroller shows for an adapter position.
 */
package de.milerex.apps.zix0e9.uielements.fastScroller;

public interface FastScrollerAdapter {

    String getBubbleText(int pos);

}
