/*
 * Gives a vertical RecyclerView the same status-text handling, with its adapter taken from a
 * RecyclerHost activity. Unlike the list version, its constructor does not call setupRetry, so the
 * caller must; until then adapter is null and onContentReady does nothing.
 */
package com.garsadex.pocket.subscribe.controller;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.procuratorate.R;

public class RecyclerStateView extends StateView {
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    public interface RecyclerHost<VH extends RecyclerView.ViewHolder> {
        RecyclerView.Adapter<VH> createRecyclerAdapter();

        void onRetry();
    }

    public RecyclerStateView(Activity activity) {
        super(activity);
    }


    @Override
    public void bindViews(Activity activity) {
        super.bindViews(activity);
        recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    @Override
    public void setupRetry() {
        super.setupRetry();
        // Needs recyclerHost, which StateView sets only when the activity implements RecyclerHost.
        adapter = recyclerHost.createRecyclerAdapter();
        RecyclerViewUtils.setLinearLayout(recyclerView, LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onContentReady() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
