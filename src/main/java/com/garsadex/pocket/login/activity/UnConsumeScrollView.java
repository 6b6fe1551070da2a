/*
 * A ScrollView that still does its own scroll handling for each touch event but reports the event
 * as not consumed, so parents can act on it too.
 */
package com.garsadex.pocket.login.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 不消费事件(即不影响其他view拦截处理)的ScrolllView
 *
 */
public class UnConsumeScrollView extends ScrollView {
    public UnConsumeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnConsumeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnConsumeScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Returning false makes the parent's onTouchEvent receive the event as well.
        return false;
    }
}
