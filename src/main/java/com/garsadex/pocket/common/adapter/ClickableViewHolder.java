/*
 * Turns a click on the holder's whole item view into an AdapterView-style item click, passing a
 * null parent, the clicked view, the holder's layout position and its item id.
 */
package com.garsadex.pocket.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

public abstract class ClickableViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    private View.OnClickListener clickListener;

    public ClickableViewHolder(Context ctx, View view) {
        super(view);
        this.context = ctx;
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, so it is the holder's current
                    // layout position rather than the one it was bound at.
                    onItemClickListener.onItemClick(null, v, getLayoutPosition(), getItemId());
                }
            }
        };

        view.setOnClickListener(clickListener);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }
}
