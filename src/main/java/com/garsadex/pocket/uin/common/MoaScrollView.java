/*
 * Forwards each scroll position change to an optional ScrollListener after ScrollView has handled
 * it.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义的ScrollView <p/>
 * 将滚动事件暴露
 */
public class MoaScrollView extends ScrollView {

    /**
     * Only one listener is held; setting another replaces it, and null turns forwarding off.
     */
    private ScrollListener scrollListener;

    public MoaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoaScrollView(Context context) {
        super(context);
    }

    public MoaScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Arguments pass through in ScrollView order (x, y, old x, old y).
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScroll(l, t, oldl, oldt);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Passes straight to ScrollView; overscroll is not reported to the listener.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public interface ScrollListener {
        public void onScroll(int now_x, int now_y, int old_x, int old_y);
    }

}
