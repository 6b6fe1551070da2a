package com.garsadex.pocket.uin.common;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Watches one header of a list while it scrolls and reports, through onScrollChanged, the first
 * visible position to the subclass, which tells the HeaderStateListener whether the header is
 * expanded, hidden or pinned. headerIndex is the header's position among the list's headers.
 */
public abstract class HeaderScrollHelper implements HeaderScrollable, HeaderChangeHandler, AbsListView.OnScrollListener {

    protected ListView listView;
    protected HeaderStateListener headerWatcher;
    protected View headerView;
    protected int headerIndex;
    private ScrollListenerHolder scrollListenerHolder;

    /** The number of headers the list has now. */
    protected abstract int getHeaderCount();

    /** Becomes the list's scroll listener; the holder's extra listener still gets every event. */
    public void attachTo(ListView listView, ScrollListenerHolder scrollListenerHolder) {
        this.listView = listView;
        this.scrollListenerHolder = scrollListenerHolder;
        scrollListenerHolder.setTheScrollListener(this);
    }

    @Override
    public void setHeaderWatcher(HeaderStateListener headerWatcher) {
        this.headerWatcher = headerWatcher;
    }

    /** pos is the header's position among the headers, -1 when it was added last. */
    @Override
    public void onHeaderBound(View headerView, int pos) {
        this.headerView = headerView;
        this.headerIndex = pos >= 0 ? pos : Math.max(0, getHeaderCount() - 1);
    }

    /** A header put in before the watched one moves it down by one. */
    @Override
    public void onHeaderAdded(View header, int index) {
        if (headerView != null && header != headerView && index >= 0 && index <= headerIndex) {
            headerIndex++;
        }
    }

    @Override
    public void onHeaderRemoved(View header) {
        if (header == headerView) {
            headerView = null;
        } else if (headerView != null && headerIndex > 0) {
            headerIndex = Math.min(headerIndex, Math.max(0, getHeaderCount() - 2));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        AbsListView.OnScrollListener extra = scrollListenerHolder != null
                ? scrollListenerHolder.getExtraOnScrollListener() : null;
        if (extra != null) {
            extra.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollChanged(firstVisibleItem);
        AbsListView.OnScrollListener extra = scrollListenerHolder != null
                ? scrollListenerHolder.getExtraOnScrollListener() : null;
        if (extra != null) {
            extra.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
