package com.jalnenix.pullrefresh.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnenix.pullrefresh.ui.ILoadingLayout.State;

/**
 * A ListView with pull-down refresh, pull-up load, and (setScrollLoadEnabled) a footer in the
 * list that loads more once the list comes to rest at its last item.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {
    /** The list made by createRefreshableView; subclasses making their own set it there. */
    protected ListView mListView;
    /** Where the current gesture started, and where it ended (Float.MAX_VALUE while it lasts). */
    protected float lastY;
    protected float thisY;
    private LoadingLayout mLoadMoreFooterLayout;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        mListView = listView;
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (null == mLoadMoreFooterLayout) {
                mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
                mLoadMoreFooterLayout.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
                addLoadMoreFooter();
            }
            mLoadMoreFooterLayout.show(true);
        } else if (null != mLoadMoreFooterLayout) {
            mLoadMoreFooterLayout.show(false);
        }
    }

    /**
     * Before KitKat a footer can only be added while the list has no adapter, so an adapter set
     * already is taken off and put back around it.
     */
    private void addLoadMoreFooter() {
        ListAdapter adapter = mListView.getAdapter();
        if (null != adapter && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            mListView.setAdapter(null);
            mListView.addFooterView(mLoadMoreFooterLayout, null, false);
            mListView.setAdapter(adapter);
        } else {
            mListView.addFooterView(mLoadMoreFooterLayout, null, false);
        }
    }

    @Override
    public void setHasMoreData(boolean hasMoreData) {
        super.setHasMoreData(hasMoreData);
        if (null != mLoadMoreFooterLayout && !isPullLoading()) {
            mLoadMoreFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    @Override
    public void setFooterColor(int color) {
        super.setFooterColor(color);
        if (null != mLoadMoreFooterLayout) {
            mLoadMoreFooterLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();
        if (null != mLoadMoreFooterLayout && isPullLoading()) {
            mLoadMoreFooterLayout.setState(State.REFRESHING);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (null != mLoadMoreFooterLayout) {
            mLoadMoreFooterLayout.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when the list comes to rest at its end after a gesture that did not move down
        // (thisY <= lastY); while the finger is down thisY is Float.MAX_VALUE.
        if (isScrollLoadEnabled() && hasMoreData() && !isPullLoading()) {
            if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    || scrollState == OnScrollListener.SCROLL_STATE_FLING)
                    && thisY <= lastY && hasItems() && isReadyForPullUp()) {
                startLoading();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private boolean hasItems() {
        final Adapter adapter = mListView.getAdapter();
        return null != adapter && !adapter.isEmpty();
    }

    protected boolean isFirstItemVisible() {
        final Adapter adapter = mListView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        if (mListView.getFirstVisiblePosition() == 0) {
            final View firstVisibleChild = mListView.getChildCount() > 0 ? mListView.getChildAt(0) : null;
            return null == firstVisibleChild || firstVisibleChild.getTop() >= 0;
        }
        return false;
    }

    protected boolean isLastItemVisible() {
        final Adapter adapter = mListView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        final int lastItemPosition = adapter.getCount() - 1;
        final int lastVisiblePosition = mListView.getLastVisiblePosition();
        // The load-more footer may be the last row; the row before it counts as the end too.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - mListView.getFirstVisiblePosition();
            final int index = Math.min(childIndex, mListView.getChildCount() - 1);
            final View lastVisibleChild = mListView.getChildAt(index);
            if (null != lastVisibleChild) {
                return lastVisibleChild.getBottom() <= mListView.getHeight();
            }
        }
        return false;
    }
}
