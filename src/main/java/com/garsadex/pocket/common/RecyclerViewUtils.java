/*
 * Attaches a LinearLayoutManager with the given orientation to a RecyclerView and returns it.
 */
package com.garsadex.pocket.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {
    public static RecyclerView.LayoutManager setLinearLayout(RecyclerView v, int direction) {
        LinearLayoutManager llm = new LinearLayoutManager(v.getContext());
        // Expects HORIZONTAL or VERTICAL; any other value throws.
        llm.setOrientation(direction);
        v.setLayoutManager(llm);
        return llm;
    }
}
