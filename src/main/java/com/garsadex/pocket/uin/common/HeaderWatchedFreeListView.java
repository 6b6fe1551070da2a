/*
 * Adds header and scroll watching to FreeListView by handing events to one
 * FreeListHeaderScrollListener created in initContainers. Header insertions and removals are
 * reported to that listener as they pass through. setOnScrollListener is diverted: the listener is
 * only stored and handed out by getExtraOnScrollListener, while setTheScrollListener installs one
 * on the real list.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * <p>
 *     自由的头部可观察的ListView
 * </p>
 *
 */
public class HeaderWatchedFreeListView extends FreeListView implements HeaderScrollable, ScrollListenerHolder {
    /**
     * Created in initContainers and also stored as headerHandlerTwo; the null checks cover calls
     * made before it exists.
     */
    private FreeListHeaderScrollListener headerWatcherTwo;
    private HeaderChangeHandler headerHandlerTwo;
    private AbsListView.OnScrollListener theListener;

    public HeaderWatchedFreeListView(Context context) {
        super(context);
    }

    public HeaderWatchedFreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initContainers(Context context, AttributeSet attrs) {
        super.initContainers(context, attrs);
        headerWatcherTwo = new FreeListHeaderScrollListener();
        headerHandlerTwo = headerWatcherTwo;
        headerWatcherTwo.attachTo(this, this);
    }

    /* 实现 HeaderScrollable 接口 */
    @Override
    public void setHeaderWatcher(HeaderStateListener headerWatcher) {
        if(headerWatcherTwo != null) {
            headerWatcherTwo.setHeaderWatcher(headerWatcher);
        }
    }

    /* 实现 HeaderScrollable 接口 */
    @Override
    public void onScrollChanged(int y) {
        if (headerWatcherTwo != null) {
            headerWatcherTwo.onScrollChanged(y);
        }
    }

    /**
     * <p>
     *     添加头部
     * </p>
     */
    public void addHeader(View view) {
        // Uses -1, the same index appendHeader reports for an appended header.
        onHeaderBound(view, -1);
    }

    @Override
    public void onHeaderBound(View view, int position) {
        // Calls super.insertHeader, not this class's override, so a bound header is reported
        // through onHeaderBound only and not also through onHeaderAdded.
        super.insertHeader(view, position);
        if (headerWatcherTwo != null) {
            headerWatcherTwo.onHeaderBound(view, position);
        }
    }

    @Override
    public void appendHeader(View view) {
        super.appendHeader(view);
        if (headerHandlerTwo != null) {
            headerHandlerTwo.onHeaderAdded(view, -1);
        }
    }

    @Override
    public void insertHeader(View view, int index) {
        super.insertHeader(view, index);
        if (headerHandlerTwo != null) {
            headerHandlerTwo.onHeaderAdded(view, index);
        }
    }

    @Override
    public void removeHeader(View view) {
        // The listener is told before the view is detached, while the header is still in the list.
        if (headerHandlerTwo != null) {
            headerHandlerTwo.onHeaderRemoved(view);
        }
        super.removeHeader(view);
    }

    /**
     * <p>
     *     实现 {@link com.garsadex.pocket.uin.common.ScrollListenerHolder}
     * </p>
     */
    @Override
    public AbsListView.OnScrollListener getExtraOnScrollListener() {
        return theListener;
    }

    /**
     * <p>
     *     设置真正的 {@link android.widget.AbsListView.OnScrollListener}
     * </p>
     */
    @Override
    public void setTheScrollListener(AbsListView.OnScrollListener listener) {
        super.setOnScrollListener(listener);
    }

    /**
     * <p>
     *     重写 {@link android.widget.AbsListView.OnScrollListener}
     * </p>
     * <p>
     *     真正的实现在 {@link #setTheScrollListener}
     * </p>
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Stores the listener instead of installing it; it reaches the list only through code that
        // reads getExtraOnScrollListener and forwards to it.
        theListener = listener;
    }
}
