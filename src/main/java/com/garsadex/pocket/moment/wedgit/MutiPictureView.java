/*
 * A view group that lays its children out left to right in rows, wrapping to a new row when the
 * next child would pass the right edge. It leaves spacing between columns and between rows.
 * Children added without layout params get a fixed childWidth by childHeight size. onMeasure
 * reports a height of enough rows for every child, so the parent reserves room for all of them.
 */
package com.garsadex.pocket.moment.wedgit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.utils.DensityUtils;

/***
 *  横向动态布局图片以及文字排列
 */
public class MutiPictureView extends ViewGroup {

    private float childWidth;
    private float childHeight;
    private float spacing;

    public MutiPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        this.init();
    }

    public MutiPictureView(Context context) {
        super(context);
        childWidth = dpToPx(33);
        childHeight = childWidth;
        spacing = dpToPx(8);
        this.init();

    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.Styleable.MutiPictureView);
        // Fallbacks here are 33 and 0 raw pixels, whereas the one-argument constructor uses 33 dp
        // and 8 dp converted to pixels.
        childWidth = a.getDimension(0, 33);
        childHeight = a.getDimension(1, 33);
        spacing = a.getDimension(2, 0);
        a.recycle();
    }

    public void init() {
    }

    public float dpToPx(int dp) {
        return DensityUtils.dpToPx(getResources(), dp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("MutiPictureView", "onLayout:" + changed + " l:" + l + " t:" + t + " r:" + r + " b:" + b);
        int top = 0;
        int left = 0;
        int rightMargin = (int) spacing;
        int bottomMargin = (int) spacing;
        int n = getChildCount();
        for (int i = 0; i < n; ++i) {
            View child = this.getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // l and r are in parent coordinates, so this compares left plus child width plus
            // spacing against the view's own width. Example with a 300 px width, 33 px children
            // and 8 px spacing: the first seven children sit at 0, 41, ..., 246. The eighth would
            // reach 287 + 33 + 8 = 328 > 300, so it starts the next row.
            if (l + left + childWidth + rightMargin > r) {
                left = 0;
                top += childHeight + (int) spacing;
            }
            Log.i("MutiPictureView", "child index:" + i + " layout:" + left + "," + top + "," + (left + childWidth) + ","
                    + (top + childHeight));
            child.layout(left, top, left + childWidth, top + childHeight);
            left = (int) (left + childWidth + spacing);
        }

    }

    public float getChildHeight() {
        return childHeight;
    }

    public float getChildWidth() {
        return childWidth;
    }

    @Override
    public void addView(View view) {
        addView(view, -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int n = this.getChildCount();
        for (int i = 0; i < n; ++i) {
            View child = this.getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int paddingTop = this.getPaddingTop();
        int childCount = this.getChildCount();
        // Cells per row are the width divided by one cell plus spacing, at least 1. With 300 px
        // and 41 px cells that is 7. Ten children then need 10 / 7 = 1 row plus one for the
        // remainder, so 2 rows, and the height is 2 * 41 plus the vertical padding.
        int rowCount = Math.max(1, (int) (widthSize / (childHeight + spacing)));
        int rowNum = childCount / rowCount;
        if (childCount % rowCount > 0) rowNum++;
        setMeasuredDimension(widthSize, (int) (rowNum * (childHeight + spacing) + paddingTop + getPaddingBottom()));
    }

    @Override
    public void addView(View child, int index) {
        if (child.getLayoutParams() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) this.childWidth, (int) this.childHeight);
            child.setLayoutParams(params);
        }
        super.addView(child, index);
    }

}
