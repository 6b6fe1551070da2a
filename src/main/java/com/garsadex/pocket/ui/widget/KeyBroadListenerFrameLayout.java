package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of a screen with a soft keyboard: it tells, from how much of the window the
 * keyboard covers, when the keyboard appears or goes, and keeps a bottom panel (e.g. emoji) out
 * of the keyboard's way.
 */
public class KeyBroadListenerFrameLayout extends FrameLayout {

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean showing);
    }

    /** Part of the screen height the window must lose to count as a keyboard. */
    private static final float KEYBOARD_MIN_RATIO = 0.2f;

    private OnKeyboardShowingListener listener;
    private PanelLayout panelLayout;
    private boolean keyboardShowing;
    private final Rect frame = new Rect();

    public KeyBroadListenerFrameLayout(Context context) {
        super(context);
    }

    public KeyBroadListenerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBroadListenerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardShowingListener(OnKeyboardShowingListener listener) {
        this.listener = listener;
    }

    public void setPanelLayout(PanelLayout panelLayout) {
        this.panelLayout = panelLayout;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getWindowVisibleDisplayFrame(frame);
        int screenHeight = getRootView().getHeight();
        if (screenHeight > 0) {
            boolean showing = screenHeight - frame.bottom > screenHeight * KEYBOARD_MIN_RATIO;
            if (showing != keyboardShowing) {
                keyboardShowing = showing;
                if (panelLayout != null) {
                    panelLayout.setIsKeyboardShowing(showing);
                    if (showing) {
                        panelLayout.setIsHide(true);
                    }
                }
                if (listener != null) {
                    listener.onKeyboardShowing(showing);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
