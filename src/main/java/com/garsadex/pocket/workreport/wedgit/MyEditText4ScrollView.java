/*
 * Reports presses and releases from onTouchEvent to an optional OnMyTouchEventListener. Every
 * event still continues to EditText's own handling, so the callbacks observe touches without
 * consuming them.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 在ScrollView中使用的EditText：滑动时禁止父控件拦截触摸事件，并回调按下/抬起事件
 */

public class MyEditText4ScrollView extends EditText implements View.OnClickListener {
    private OnMyTouchEventListener touchListener;

    public interface OnMyTouchEventListener {
        void onActionDown(MotionEvent event);

        void onActionUp(MotionEvent event);
    }

    public void setOnMyTouchEventListener(OnMyTouchEventListener onMyTouchEventListener) {
        touchListener = onMyTouchEventListener;
    }

    private MyEditText4ScrollView self;

    public MyEditText4ScrollView(Context context) {
        super(context);
        init();
    }

    public MyEditText4ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyEditText4ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        self = this;
        this.setOnClickListener(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The listener is optional; with none set, down and up events simply go on to super.
            if (touchListener != null)
                touchListener.onActionDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each move asks the parent to stop intercepting for the rest of this gesture, so a
            // drag that starts in the field stays with the field instead of being taken as a
            // scroll of the parent.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchListener != null)
                touchListener.onActionUp(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }
}
