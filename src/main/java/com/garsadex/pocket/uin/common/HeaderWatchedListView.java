/*
 * A CusListView that reports header changes and scroll offsets to one ListHeaderScrollListener,
 * which acts as both its header watcher and its header change handler. Headers added through
 * addHeaderView are reported as added with index -1, and removals are reported before the view
 * goes. setOnScrollListener only records the listener for getExtraOnScrollListener, while
 * setTheScrollListener installs one on the real list.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.garsadex.pocket.ui.widget.CusListView;

/**
 * 头部可观察的ListView
 */
public class HeaderWatchedListView extends CusListView implements HeaderScrollable, ScrollListenerHolder {
    private boolean initialized;
    private View headerView;
    private HeaderChangeHandler headerHandler;
    private HeaderScrollable headerWatcher;
    private AbsListView.OnScrollListener extraScrollListener;

    public HeaderWatchedListView(Context context) {
        super(context);

        // The flag lets only the first constructor path create the watcher.
        if (!initialized) {
            initialized = true;
            initWatcher();
        }
    }

    public HeaderWatchedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!initialized) {
            initialized = true;
            initWatcher();
        }
    }

    /**
     * 初始化滚动监听
     */
    protected void initWatcher() {
        headerWatcher = new ListHeaderScrollListener();
        // One object fills both roles, so this cast relies on ListHeaderScrollListener also being
        // a HeaderChangeHandler.
        headerHandler = (HeaderChangeHandler) headerWatcher;
        ((ListHeaderScrollListener) headerWatcher).attachTo(this, this);
    }

    public void addHeader(View header) {
        onHeaderBound(header, -1);
    }

    @Override
    public void onHeaderBound(View header, int pos) {
        // Goes through the overridden addHeaderView, so the listener gets onHeaderAdded with -1
        // and then onHeaderBound with pos; the header is added non-selectable with no data.
        this.addHeaderView(header, null, false);
        headerView = header;
        if (headerWatcher != null) {
            headerWatcher.onHeaderBound(header, pos);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.extraScrollListener = listener;
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        if (headerHandler != null) {
            headerHandler.onHeaderAdded(v, -1);
        }
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    @Override
    public boolean removeHeaderView(View v) {
        if (headerHandler != null) {
            // Reported before removal, while the header is still attached.
            headerHandler.onHeaderRemoved(v);
        }
        return super.removeHeaderView(v);
    }

    /* 实现 HeaderScrollable 接口 */
    @Override
    public void setHeaderWatcher(HeaderStateListener watcher) {
        if (headerWatcher != null) {
            headerWatcher.setHeaderWatcher(watcher);
        }
    }

    /* 实现 HeaderScrollable 接口 */
    @Override
    public void onScrollChanged(int y) {
        if (headerWatcher != null) {
            headerWatcher.onScrollChanged(y);
        }
    }

    @Override
    public OnScrollListener getExtraOnScrollListener() {
        return extraScrollListener;
    }

    @Override
    public void setTheScrollListener(OnScrollListener listener) {
        super.setOnScrollListener(listener);
    }
}
