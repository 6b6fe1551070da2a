package com.garsadex.pocket.common.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives touched views pressed feedback: the view is dimmed while a finger is down on it and restored when
 * the touch ends. The event is not consumed, so the view's click handling still runs.
 */
public class TouchFeedbackListener implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.5f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
