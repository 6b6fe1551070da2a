/*
 * Activity base that hides the soft keyboard on touches to the view returned by getScrollView.
 * onStart attaches itself as that view's touch listener. A press that isTouchOutsideEditText
 * reports as outside the focused editor hides the keyboard, and a vertical scroll of more than 50
 * pixels since the last hide also closes it.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.utils.KeyboardUtils2;

public abstract class SoftwareAutoHideActivity extends BaseImageCacheActivity implements View.OnTouchListener {


    /**
     * Scroll position at the last keyboard hide; it moves only when a hide happens.
     */
    private int lastScrollY;

    @Override
    protected void onStart() {
        super.onStart();
        View v = getScrollView();
        // The default getScrollView returns null, so subclasses must override it to get this
        // behaviour.
        if (v != null) {
            v.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断是否隐藏键盘
                View currentFocus = getCurrentFocus();
                boolean needHide = isTouchOutsideEditText(currentFocus, event);
                if (needHide) {
                    hideKeyboard(v.getWindowToken());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //竖向滑动超过50时关闭键盘
                int y = v.getScrollY();
                int dy = (y - lastScrollY);
                // For example, with last 0, scrolling to 60 gives dy 60 and hides, setting last to
                // 60. Then 100 gives dy 40, which is no hide, while 5 gives dy -55, which does
                // hide.
                boolean shouldHideKeyboard = dy > 0 ? (dy > 50) : -dy > 50;
                if (shouldHideKeyboard) {
                    KeyboardUtils2.hideKeyboard(this);
                    lastScrollY = y;
                }
                break;
        }
        // The activity's own onTouchEvent result is what tells the view whether the event was
        // consumed.
        return super.onTouchEvent(event);
    }

    /**
     * 返回需要监听触摸的ScrollView，此类将为它添加一个touchListener，默认为null
     */
    protected View getScrollView() {
        return null;
    }

    /** Closes the soft keyboard opened for the window the token belongs to. */
    protected void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
