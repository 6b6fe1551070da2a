/*
 * A LinearLayout that passes each size change on to one listener after the superclass has handled
 * it. Both setter overloads write the same field, so setting either kind of listener replaces the
 * other, and null clears it.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * description: 检测自己的尺寸变化
 */
public class SizeWatchedLinearLayout extends LinearLayout {
    private SizeChangedListener sizeListener;

    public SizeWatchedLinearLayout(Context context) {
        super(context);
    }

    public SizeWatchedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeWatchedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            // The values come straight from the framework, which passes old sizes of 0 on the
            // first layout after attachment.
            sizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(SizeChangedListener onSizeChangedListener) {
        this.sizeListener = onSizeChangedListener;
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /** The listener of a view that has its own onSizeChanged, hence the other method name. */
    public interface OnSizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    public void setOnSizeChangedListener(final OnSizeChangedListener listener) {
        // Wraps the listener in an adapter; a bare null argument is ambiguous between the two
        // overloads, so callers need a cast.
        setOnSizeChangedListener(listener == null ? null : new SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                listener.onSizeChanged2(w, h, oldw, oldh);
            }
        });
    }
}
