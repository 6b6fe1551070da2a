/*
 * Progress bar whose padding is redirected to RelativeLayout margins. setPadding writes the four
 * margins and each getPadding getter reads the matching margin back. When the layout params are
 * absent or not RelativeLayout params, the cast or field access throws and real padding is used
 * instead. For example, setPadding(8, 0, 8, 0) inside a RelativeLayout gives getPaddingLeft 8
 * while the view's actual padding stays as it was.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 针对标题的进度条
 */
public class TitleProgressBar extends ProgressBar {
    public TitleProgressBar(Context context) {
        super(context);
    }

    public TitleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置padding时，改为设置layoutparam中相应的margin
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        try {
            // Null params or params of another layout type throw here, which sends the call to the
            // catch branch and real padding.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            layout.leftMargin = left;
            layout.rightMargin = right;
            layout.topMargin = top;
            layout.bottomMargin = bottom;
        } catch (Exception e) {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public int getPaddingLeft() {
        int padding;
        try {
            // Mirrors setPadding, so the value read back is the left margin whenever
            // RelativeLayout params are present.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            padding = layout.leftMargin;
        } catch (Exception e) {
            padding = super.getPaddingLeft();
        }
        return padding;
    }

    @Override
    public int getPaddingRight() {
        int padding;
        try {
            // Reads the right margin, with the same fallback as the other getters.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            padding = layout.rightMargin;
        } catch (Exception e) {
            padding = super.getPaddingRight();
        }
        return padding;
    }

    @Override
    public int getPaddingTop() {
        int padding;
        try {
            // Reads the top margin, with the same fallback as the other getters.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            padding = layout.topMargin;
        } catch (Exception e) {
            padding = super.getPaddingTop();
        }
        return padding;
    }

    @Override
    public int getPaddingBottom() {
        int padding;
        try {
            // Reads the bottom margin, with the same fallback as the other getters.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            padding = layout.bottomMargin;
        } catch (Exception e) {
            padding = super.getPaddingBottom();
        }
        return padding;
    }
}
