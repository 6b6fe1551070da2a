/*
 * Wraps an optional outside item-click listener in a protected forwarding listener that passes
 * each click on only when an outside listener is set, so the outside listener can be set or
 * replaced after the forwarder has been handed out.
 */
package com.garsadex.pocket.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

public abstract class ClickableAdapter<VH extends ClickableViewHolder> extends RecyclerView.Adapter<VH> {

    private AdapterView.OnItemClickListener itemClickListener;

    protected AdapterView.OnItemClickListener innerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
