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
        // Padding is stored as margins when the parent is a RelativeLayout; any other params fail
        // the cast and real padding is used.
        try {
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
        // The getters mirror setPadding, so reading returns the margins that were written.
        int r;
        try {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            r = layout.leftMargin;
        } catch (Exception e) {
            r = super.getPaddingLeft();
        }
        return r;
    }

    @Override
    public int getPaddingRight() {
        int r;
        try {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            r = layout.rightMargin;
        } catch (Exception e) {
            r = super.getPaddingRight();
        }
        return r;
    }

    @Override
    public int getPaddingTop() {
        int r;
        try {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            r = layout.topMargin;
        } catch (Exception e) {
            r = super.getPaddingTop();
        }
        return r;
    }

    @Override
    public int getPaddingBottom() {
        int r;
        try {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
            r = layout.bottomMargin;
        } catch (Exception e) {
            r = super.getPaddingBottom();
        }
        return r;
    }
}
