/*
 * Keeps a panel sized to the keyboard height and controls when it may be seen. adjustHeight sets
 * the layout height from ScreenUtils.getKeyboardHeight. setVisibility refuses VISIBLE while
 * keyboardShowing is set. setIsHide makes the next measure pass hide the panel at zero size.
 * setIsShow(true) makes it visible through the base setVisibility, past the keyboard check.
 * Callers keep keyboardShowing current through setIsKeyboardShowing.
 */
package com.garsadex.pocket.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsadex.pocket.common.util.ScreenUtils;

public class PanelLayout extends FrameLayout {

    private boolean hideRequested = false;
    private boolean showRequested = true;
    private boolean keyboardShowing = false;

    public PanelLayout(Context context) {
        super(context);

        initialize();
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {
        adjustHeight();
    }

    public void adjustHeight() {
        // Skipped in the layout editor preview, and also when the height already equals the
        // keyboard height.
        if (isInEditMode()) return;
        if (getHeight() == ScreenUtils.getKeyboardHeight(getContext())) return;

        // The change is posted so it runs later on the UI thread. When no layout params exist yet,
        // new ones with MATCH_PARENT width are created.
        post(new Runnable() {
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getKeyboardHeight(getContext()));
                } else {
                    params.height = ScreenUtils.getKeyboardHeight(getContext());
                }

                setLayoutParams(params);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // Asking for VISIBLE clears a pending hide, even if the call is then ignored below.
            hideRequested = false;
        }

        // With keyboardShowing true, VISIBLE is dropped while GONE still goes through. A request
        // for the current visibility is also dropped.
        if (visibility == getVisibility() || (keyboardShowing && visibility == View.VISIBLE)) return;

        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setVisibility(GONE) goes through the override above, and measuring at exactly 0 by 0
        // keeps the panel from taking space in this pass. hideRequested stays set until
        // setIsHide(false) or a VISIBLE request clears it.
        if (hideRequested) {
            setVisibility(GONE);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIsKeyboardShowing(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
    }

    public void setIsShow(boolean value) {
        showRequested = value;

        if (showRequested) {
            // Calls the base setVisibility directly, so neither the keyboard check nor the
            // hideRequested reset in the override applies. A pending hide still hides the panel at
            // the next measure.
            super.setVisibility(VISIBLE);
        }
    }

    public void setIsHide(boolean value) {
        hideRequested = value;
    }
}
