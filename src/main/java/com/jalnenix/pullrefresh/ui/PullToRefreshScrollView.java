/*
 * Wraps a ScrollView in the pull-to-refresh base. The base gets the inner view from
 * createRefreshableView and asks isReadyForPullDown and isReadyForPullUp whether a pull may begin.
 * Scroll loading is driven from the inner view's own onScrollChanged, because ScrollView offers no
 * scroll-state listener.
 */
package com.jalnenix.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView with pull-down refresh and pull-up load; with setScrollLoadEnabled it loads more
 * when scrolled to the bottom.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // A load can start only on a downward scroll (t greater than oldt), only with
                // scroll loading on and more data expected, and only when no load is running.
                // isReadyForPullUp then decides whether the bottom has been reached.
                if (t > oldt && isScrollLoadEnabled() && hasMoreData() && !isPullLoading()
                        && isReadyForPullUp()) {
                    startLoading();
                    resetFooterLayout();
                }
            }
        };
    }

    /** See ScrollView.setFillViewport: a short child is stretched to the view's height. */
    public void setFillViewport(boolean fillViewport) {
        getRefreshableView().setFillViewport(fillViewport);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // A pull-down can start only at the very top, where scrollY is 0.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (null != child) {
            // The bottom is reached once the offset covers the child's overflow. A 1000 px child
            // in a 600 px view is at the end from scrollY 400. A child shorter than the view gives
            // a negative limit, so it counts as at the end at once.
            return scrollView.getScrollY() >= (child.getHeight() - scrollView.getHeight());
        }
        return false;
    }
}
