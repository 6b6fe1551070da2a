/*
 * Draws a pill-shaped track across the padded area and over it a filled pill covering progress /
 * max of the track width.
 */
package com.garsadex.pocket.uin.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条：浅灰底上画出 progress/max 比例的进度，两端都是半圆角。
 */
public class RoundCornerProgressBar extends View {

    private static final int BACKGROUND_COLOR = 0xFFE5E5E5;
    private static final int PROGRESS_COLOR = 0xFFFF7700;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100f;
    private float progress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * Progress already stored keeps its value; only setProgress clamps against max.
     */
    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    /** Clamped to 0..max. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the height makes both ends semicircles.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // Zero progress, or a max of zero or less, leaves only the track.
        if (max > 0 && progress > 0) {
            float end = left + (right - left) * progress / max;
            // The fill is at least two radii long, so small progress still shows as a full circle.
            // Example: width 200, height 20, max 100, progress 3 gives end 6, widened to 20.
            rect.set(left, top, Math.max(end, left + 2 * radius), bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
