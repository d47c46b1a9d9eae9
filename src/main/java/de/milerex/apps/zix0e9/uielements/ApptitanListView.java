/*
 * A ListView subclass that adds no behaviour; both constructors pass straight through to ListView.
 */
package de.milerex.apps.zix0e9.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ApptitanListView extends ListView {

    public ApptitanListView(Context context) {
        super(context);
    }

    public ApptitanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
