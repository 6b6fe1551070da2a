package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到一定位置时某些view悬浮
 *
 */
public class FloatingScrollView extends ScrollView {
    /** 悬浮列表管理对象 */
    private ListRefreshListener floatingManager;
    /** 滚动偏移目标值,默认-1 */
    private int scrollTarget = -1;
    /** 是否处理滚动时的悬浮通知 */
    private boolean workable = true;

    public FloatingScrollView(Context context) {
        super(context);
    }

    public FloatingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingScrollView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!workable) {
            return;
        }
        // A scrollTarget of -1 means attach has not been called, so nothing is reported. Past the
        // target, onRefresh2 is called; at or before it, hideFloatingView is called.
        if (floatingManager != null && scrollTarget != -1) {
            if (t > scrollTarget) {
                floatingManager.onRefresh2();
            } else {
                floatingManager.hideFloatingView();
            }
        }
    }

    /**
     * 给滚动view注入悬浮管理对象
     *
     * @param manager
     * @param offset  相对滚动列表的滚动位置进行偏移,即(相对列表上端)的偏移
     */
    public void attach(ListRefreshListener manager, int offset) {
        this.floatingManager = manager;
        this.scrollTarget = offset;
        // attach turns reporting back on even if setWorkable(false) was called earlier.
        workable = true;
    }

    /**
     * @param workable
     * @see #workable
     */
    public void setWorkable(boolean workable) {
        this.workable = workable;
    }

    /**
     * 滚动到目标位置
     */
    public void restoreScroll() {
        // Does nothing until attach has set a target.
        if (scrollTarget != -1) {
            scrollTo(0, scrollTarget);
        }
    }
}
