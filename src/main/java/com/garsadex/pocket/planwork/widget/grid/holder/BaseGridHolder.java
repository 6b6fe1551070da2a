/*
 * Base holder for every plan grid cell. Each subclass casts the item in bindItem to the class its
 * view type was chosen from, so a mismatch throws ClassCastException.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.common.adapter.ClickableViewHolder;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;

public abstract class BaseGridHolder extends ClickableViewHolder {

    public BaseGridHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public abstract void bindItem(CellItem item);
}
