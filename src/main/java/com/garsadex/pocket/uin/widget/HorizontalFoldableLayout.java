/*
 * A FoldableLayout whose main axis is horizontal. Each hook maps the parent's main and cross
 * concepts onto width and height, left and right margins, and x and y, so main-axis placement
 * becomes horizontal placement.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 水平方向折叠布局，内部所有子View左右水平排列，折叠空间不足的部分
 */
public class HorizontalFoldableLayout extends FoldableLayout {
    public HorizontalFoldableLayout(Context context) {
        super(context);
    }

    public HorizontalFoldableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalFoldableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int getMainLayoutSize(FoldableLayoutParams foldableLayoutParams) {
        // The main size comes from the child's LayoutParams width, which may be a MATCH_PARENT or
        // WRAP_CONTENT constant rather than a pixel count.
        return foldableLayoutParams.width;
    }

    @Override
    protected int getCrossLayoutSize(FoldableLayoutParams foldableLayoutParams) {
        return foldableLayoutParams.height;
    }

    @Override
    protected int getMainAxisSize(int width, int height) {
        return width;
    }

    @Override
    protected int getCrossAxisSize(int width, int height) {
        return height;
    }

    @Override
    protected int toLeft(int mainValue, int crossValue) {
        // A main-axis position is used directly as the x coordinate, and a cross-axis position as
        // y.
        return mainValue;
    }

    @Override
    protected int toTop(int mainValue, int crossValue) {
        return crossValue;
    }

    @Override
    protected int getMainStartMargin(FoldableLayoutParams foldableLayoutParams) {
        return foldableLayoutParams.leftMargin;
    }

    @Override
    protected int getMainEndMargin(FoldableLayoutParams foldableLayoutParams) {
        return foldableLayoutParams.rightMargin;
    }

    @Override
    protected int getMainSpacing(FoldableLayoutParams lp) {
        // Main-axis spacing is the sum of both horizontal margins; for example, a leftMargin of 8
        // and a rightMargin of 4 give 12.
        return lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected int getFoldingStart() {
        // The folding side starts after the left padding, and the non-folding side is measured
        // from the top padding.
        return getPaddingLeft();
    }

    @Override
    protected int getNonFoldingStart() {
        return getPaddingTop();
    }
}
