/*
 * A pull-to-refresh container whose inner list is a FloatingFreeListView inflated from a layout.
 * The container registers itself as that list's scroll listener, which the list calls after its
 * own floating checks. Each event first runs the PullListView handling and then goes to the outer
 * listener set through setOnScrollListener. isFirstItemVisible tells the pull logic when the list
 * is at its very top, counting the header container's children as content.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.procuratorate.R;

/**
 * 可嵌套自由列表,可以自由加头部和尾部,并且自带拉动刷新/加载特性
 *
 */
public class FloatingFreePullListView extends PullListView {
    /**
     * Assigned in createRefreshableView. Having no initializer, it keeps that value even when the
     * call comes from the superclass constructor.
     */
    private FloatingFreeListView freeListView;

    public FloatingFreePullListView(Context context) {
        super(context);
    }

    public FloatingFreePullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingFreePullListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CusListView createRefreshableView(Context context,
                                                AttributeSet attrs) {
        // The layout is inflated with no parent, so its root is the list itself; the cast throws
        // unless that root is a FloatingFreeListView.
        FloatingFreeListView lv = (FloatingFreeListView) LayoutInflater.from(context).inflate(R.layout.common_floating_free_listview, null);

        freeListView = lv;
        mListView = lv;
        lv.setOnScrollListener(this);
        return lv;
    }

    /**
     * Kept apart from the inner list's listener, which must stay this container so that the pull
     * handling keeps receiving scroll events.
     */
    private AbsListView.OnScrollListener outerScrollListener;

    /** 列表滚动的外部监听; 容器自己的滚动加载照常进行 */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        outerScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // In both callbacks the superclass handling runs first, and then the outer listener.
        super.onScrollStateChanged(view, scrollState);
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public FloatingFreeListView getRefreshableView() {
        return (FloatingFreeListView) super.getRefreshableView();
    }

    @Override
    protected boolean isFirstItemVisible() {
        final Adapter adapter = freeListView.getAdapter();

        // No adapter, or an empty adapter with no custom headers, counts as already at the top.
        if (null == adapter || (adapter.isEmpty() && freeListView.getHeaderViewsCountFake() <= 0)) {
            return true;
        } else {
            // Beyond position 0 the answer is false. At position 0 the first child must not be
            // scrolled up at all, so a top of -5 gives false and a top of 0 gives true.
            if (freeListView.getFirstVisiblePosition() == 0) {
                final View firstVisibleChild = freeListView.getChildCount() > 0 ? freeListView.getChildAt(0) : null;

                if (firstVisibleChild != null) {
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
