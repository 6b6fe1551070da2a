package com.garsadex.pocket.uin;

import android.support.v7.widget.RecyclerView;

/**
 * A layout manager that is told which RecyclerView it was set on (PocketRecyclerView does so), so
 * it can reach the view, e.g. to scroll it or read its size.
 */
public abstract class AttachableLayoutManager extends RecyclerView.LayoutManager {

    protected RecyclerView recyclerView;

    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
