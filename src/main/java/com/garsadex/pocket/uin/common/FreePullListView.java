/*
 * A pull-to-refresh container whose inner list is a FreeListView inflated from a layout and
 * registered with this container as its scroll listener. isFirstItemVisible lets a pull start only
 * when the list shows its very top. Custom headers in the header container count as content even
 * when the adapter is empty.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;

import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.procuratorate.R;

/**
 * 可嵌套自由列表,可以自由加头部和尾部,并且自带拉动刷新/加载特性
 *
 */
public class FreePullListView extends PullListView {
    private FreeListView freeListView;

    public FreePullListView(Context context) {
        super(context);
    }

    public FreePullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreePullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CusListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout is inflated with no parent, so the cast throws unless its root view is a
        // FreeListView.
        FreeListView lv = (FreeListView) LayoutInflater.from(context).inflate(R.layout.common_free_listview, null);

        freeListView = lv;
        mListView = lv;
        lv.setOnScrollListener(this);
        return lv;
    }

    @Override
    public FreeListView getRefreshableView() {
        return (FreeListView) super.getRefreshableView();
    }

    @Override
    protected boolean isFirstItemVisible() {
        final Adapter adapter = mListView.getAdapter();

        // Header-container children are counted because the ListView's own header count also
        // includes the container itself.
        if (null == adapter || (adapter.isEmpty() && freeListView.getHeaderViewsCountFake() <= 0)) {
            return true;
        } else {
            if (mListView.getFirstVisiblePosition() == 0) {
                final View firstVisibleChild = mListView.getChildCount() > 0 ? mListView.getChildAt(0) : null;

                if (firstVisibleChild != null) {
                    // At position 0 the first child must not be scrolled up at all, so a top of -1
                    // already returns false.
                    return firstVisibleChild.getTop() >= 0;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }
}
