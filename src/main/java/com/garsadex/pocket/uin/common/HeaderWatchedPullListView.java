/*
 * Pull-to-refresh view whose inner list is a HeaderWatchedListView inflated from a layout.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.procuratorate.R;

/**
 * 头部可观察的下拉刷新ListView
 */
public class HeaderWatchedPullListView extends PullListView {
    public HeaderWatchedPullListView(Context context) {
        super(context);
    }

    public HeaderWatchedPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderWatchedPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CusListView createRefreshableView(Context context, AttributeSet attrs) {
        // The cast requires the layout's root to be a HeaderWatchedListView; inflating with a null
        // parent attaches it nowhere.
        HeaderWatchedListView result = (HeaderWatchedListView)
                    LayoutInflater.from(context).inflate(R.layout.common_headerwatched_listview, null);
        mListView = result;
        // HeaderWatchedListView only stores this as its extra scroll listener rather than
        // installing it on the list.
        result.setOnScrollListener(this);
        return result;
    }
}
