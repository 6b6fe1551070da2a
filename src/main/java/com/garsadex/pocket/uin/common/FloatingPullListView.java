/*
 * A pull-to-refresh container whose inner list is a FloatingListView inflated from a layout, with
 * the container registered as the list's scroll listener.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.procuratorate.R;

/**
 * 悬浮功能
 *
 */
public class FloatingPullListView extends PullListView {
    public FloatingPullListView(Context context) {
        super(context);
    }

    public FloatingPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CusListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout is inflated with no parent, so the cast throws unless its root view is a
        // FloatingListView.
        FloatingListView lv = (FloatingListView) LayoutInflater.from(context).inflate(R.layout.common_floating_listview, null);
        mListView = lv;
        lv.setOnScrollListener(this);
        return lv;
    }
}
