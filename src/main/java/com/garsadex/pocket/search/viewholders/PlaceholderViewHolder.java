/*
 * Defines a search row that looks up no views and adds no binding or click handling of its own.
 */
package com.garsadex.pocket.search.viewholders;

import android.view.View;

/**
 * 占位用的ViewHolder
 *
 */
public class PlaceholderViewHolder extends BaseSearchViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View v) {
    }
}
