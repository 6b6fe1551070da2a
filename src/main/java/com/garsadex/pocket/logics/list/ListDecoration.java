package com.garsadex.pocket.logics.list;

import android.content.Context;

/**
 * Spacing between the rows of a list controller's list (see ListController.addItemDecoration).
 */
public class ListDecoration {

    private final Context context;
    private int spacing;

    public ListDecoration(Context context) {
        this.context = context;
    }

    /** The gap between rows, in pixels. */
    public ListDecoration setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public int getSpacing() {
        return spacing;
    }
}
