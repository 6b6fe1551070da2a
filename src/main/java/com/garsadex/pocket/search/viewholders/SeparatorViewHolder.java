/*
 * Defines a search row that only holds a ListSeparator, looked up from R.id.separator into a
 * public field; this class binds nothing to it.
 */
package com.garsadex.pocket.search.viewholders;

import android.view.View;

import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.procuratorate.R;

/**
 * 分割线条目的ViewHolder
 *
 */
public class SeparatorViewHolder extends BaseSearchViewHolder<Object> {

    public ListSeparator separator;

    public SeparatorViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View v) {
        separator = (ListSeparator) v.findViewById(R.id.separator);
    }
}
