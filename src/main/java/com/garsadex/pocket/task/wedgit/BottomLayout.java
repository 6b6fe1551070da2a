/*
 * Forwards clicks on its child views to an ItemSelectionListener as an index looked up in a
 * view-to-index map.
 */
package com.garsadex.pocket.task.wedgit;

import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.task.activity.ItemSelectionListener;

import java.util.HashMap;

public class BottomLayout extends LinearLayout implements View.OnClickListener {

    private ItemSelectionListener listener;
    private HashMap<View, Integer> itemIndexes = new HashMap<View, Integer>();

    @Override
    public void onClick(View v) {
        Integer index = itemIndexes.get(v);
        // Views missing from the map report -1, so the listener gets an int even for unknown
        // views.
        if (index == null) {
            index = -1;
        }
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    protected BottomLayout() {
        super(null);
    }

}
