/*
 * Draws a horizontal bar split into coloured segments laid left to right inside the padding, with
 * each segment's label centred in it when the text fits. setData stores the total and the list,
 * render copies the list into the drawn snapshot and invalidates, and onDraw paints only from that
 * snapshot, so setData alone changes nothing on screen until render is called.
 */
package com.garsadex.pocket.uin.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段条形图：各段按所占比例从左到右排开，段内居中写它的标签（放得下时）。
 * A total of 0 or less shows an empty grey bar.
 */
public class MoaChartView extends View {

    private static final int EMPTY_COLOR = 0xFFE5E5E5;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private List<ChartSegment> segments = new ArrayList<ChartSegment>();
    /**
     * Snapshot taken by render; onDraw reads this list, never segments directly.
     */
    private List<ChartSegment> shown = new ArrayList<ChartSegment>();
    /**
     * Only tested for being above zero; segment widths do not use it.
     */
    private double sum;

    public MoaChartView(Context context) {
        this(context, null);
    }

    public MoaChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoaChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The data is drawn on the next render(). */
    public void setData(double sum, List<ChartSegment> segments) {
        this.sum = sum;
        this.segments = segments != null ? segments : new ArrayList<ChartSegment>();
    }

    public void render() {
        shown = new ArrayList<ChartSegment>(segments);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (sum <= 0 || shown.isEmpty()) {
            barPaint.setColor(EMPTY_COLOR);
            canvas.drawRect(left, top, right, bottom, barPaint);
            return;
        }
        float width = right - left;
        float x = left;
        for (ChartSegment segment : shown) {
            // A segment's value is taken as a fraction of the bar width: on a 400px bar a value of
            // 0.25 gives 100px, and a negative value gives zero width.
            float w = (float) (width * Math.max(0, segment.getValue()));
            // Clamping to right keeps segments whose values add past 1 inside the padding; every
            // segment after that point gets zero width.
            float end = Math.min(right, x + w);
            barPaint.setColor(segment.getColor());
            canvas.drawRect(x, top, end, bottom, barPaint);
            String label = segment.getLabel();
            if (label != null) {
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                // The label is drawn only when its measured width is strictly less than the
                // segment's drawn width.
                if (textBounds.width() < end - x) {
                    textPaint.setColor(segment.getLabelColor());
                    // The baseline is the bar's vertical middle plus half the text height, which
                    // puts the text bounds roughly in the middle.
                    canvas.drawText(label, (x + end) / 2, (top + bottom) / 2 + textBounds.height() / 2f, textPaint);
                }
            }
            x = end;
        }
    }
}
