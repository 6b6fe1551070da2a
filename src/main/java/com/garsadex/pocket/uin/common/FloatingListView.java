/*
 * A HeaderWatchedListView that turns header states into floating-view calls: an expanded header
 * hides the floating view, and a pinned or hidden header calls onRefresh2. The manager is
 * optional, and each callback checks it for null. addFloatingHeader adds the view as an ordinary
 * header through addHeader.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class FloatingListView extends HeaderWatchedListView {
    /** 悬浮列表管理对象 */
    private ListRefreshListener floatingManager;

    public FloatingListView(Context context) {
        super(context);
    }

    public FloatingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWatcher() {
        super.initWatcher();
        // Installed after the superclass's initWatcher has run. Until setFloatingItemManager is
        // called, every header state change is ignored.
        setHeaderWatcher(new HeaderStateListener() {
            @Override
            public void onHeaderExpanded() {
                if(floatingManager != null){
                    floatingManager.hideFloatingView();
                }
            }

            @Override
            public void onHeaderPinned() {
                // floatingManager may not be set yet when the header becomes pinned or hidden.
                if(floatingManager != null){
                    floatingManager.onRefresh2();
                }
            }

            @Override
            public void onHeaderHidden() {
                if(floatingManager != null){
                    floatingManager.onRefresh2();
                }
            }
        });
    }

    /**
     * 添加悬浮头部view
     * @param floatHeader 需要显示在第一个item位置的悬浮view
     */
    public void addFloatingHeader(View floatHeader){
        addHeader(floatHeader);
    }


    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    /**
     * 设置悬浮管理者对象
     * @param manager
     */
    public void setFloatingItemManager(ListRefreshListener manager){
        this.floatingManager = manager;
    }
}
