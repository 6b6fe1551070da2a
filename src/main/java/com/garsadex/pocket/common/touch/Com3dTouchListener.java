package com.garsadex.pocket.common.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a pressed icon a sunk look: it shrinks slightly while touched and springs back on
 * release. The touch is not consumed, so the view's click still fires.
 */
public class Com3dTouchListener implements View.OnTouchListener {

    private static final float PRESSED_SCALE = 0.92f;
    private static final long DURATION = 100L;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                break;
            default:
                break;
        }
        return false;
    }
}
