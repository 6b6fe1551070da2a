/*
 * A HorizontalScrollView that passes each scroll-position change on to one optional listener after
 * the framework has handled it.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class WatchableHorizontalScrollView extends HorizontalScrollView {
    /**
     * Only one listener is held. Setting another replaces it, and null stops the callbacks.
     */
    private OnScrollChangedListener scrollListener;

    public WatchableHorizontalScrollView(Context context) {
        super(context);
    }

    public WatchableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument HorizontalScrollView constructor only exists from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatchableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // The arguments are the new horizontal and vertical offsets followed by the previous
            // ones. For example, scrolling right by 30px from 100 gives l=130 and oldl=100.
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangedListener {

        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
