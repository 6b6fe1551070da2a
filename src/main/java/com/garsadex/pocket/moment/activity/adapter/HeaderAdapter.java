/*
 * Serves a fixed set of header views to a RecyclerView or to a host adapter that embeds them,
 * wrapping each view in a holder once, when it is added. Each position is its own view type, and
 * that type is used as the index into the stored holders. Creation therefore hands back a prebuilt
 * holder, and binding has nothing to do.
 */
package com.garsadex.pocket.moment.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<HeaderViewHolder> holders;

    public HeaderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        holders = new ArrayList<HeaderViewHolder>();
    }

    public void addHeaderView(View view) {
        HeaderViewHolder holder = new HeaderViewHolder(view);
        holders.add(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type, so each header keeps a distinct type and
        // onCreateViewHolder can look its holder up by index.
        return position;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns a stored holder rather than inflating one, and throws if viewType is past the
        // last added header.
        return holders.get(viewType);
    }

    /**
     * Holder for a host adapter that gives all its headers one view type: the first header, the
     * only one such hosts add.
     */
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return holders.get(0);
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return holders.size();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
