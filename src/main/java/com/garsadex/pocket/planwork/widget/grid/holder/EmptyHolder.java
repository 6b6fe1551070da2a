/*
 * Holder for blank cells and for view types an adapter does not know. bindItem ignores the item,
 * so any item class is accepted.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.planwork.widget.grid.item.CellItem;

public class EmptyHolder extends BaseGridHolder {

    public EmptyHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindItem(CellItem item) {
    }
}
