/*
 * Draws the shares as rectangles side by side from the left padding edge, in list order, each
 * spanning its percent of the padded width. setPieItems and setFraction store the state and call
 * invalidate, and onDraw reads both on each redraw. The fraction sets where drawing stops, so a
 * share past that point is cut short or skipped, and shares that add up to more than 100 percent
 * are cut at the bar's end.
 */
package com.garsadex.pocket.common.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.common.wedgit.chart.PieItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar split into coloured shares, each as wide as its percentage of the bar. The
 * fraction (0 to 1) draws the bar partly filled, for the filling animation.
 */
public class HorizontalHistogramView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PieItem> items = new ArrayList<PieItem>();
    private float fraction = 1f;

    public HorizontalHistogramView(Context context) {
        super(context);
    }

    public HorizontalHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPieItems(List<? extends PieItem> pieItems) {
        items.clear();
        if (pieItems != null) {
            items.addAll(pieItems);
        }
        invalidate();
    }

    /** How much of the bar is drawn, 0 to 1. */
    public void setFraction(float fraction) {
        // Clamped so that a value outside 0 to 1, such as 1.3 from an overshooting animator, never
        // draws past the right padding.
        this.fraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Right edge of the filled part, which every share is clipped to.
        float end = left + width * fraction;
        for (PieItem item : items) {
            // Once the filled part is used up, the remaining shares are not drawn.
            if (left >= end) {
                break;
            }
            // Example: width 200 and fraction 0.5 put end at left + 100; a 30% share takes 60, and
            // a following 70% share is cut from 140 to the remaining 40.
            float right = Math.min(end, left + width * item.percent / 100f);
            paint.setColor(item.color);
            canvas.drawRect(left, top, right, bottom, paint);
            left = right;
        }
    }
}
