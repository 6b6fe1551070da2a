/*
 * Draws a row of filled bars, each with a text label centred in a 20dp band beneath it, on top of
 * whatever the ImageView itself draws. setBars stores the list, finds the largest value and works
 * out bar width, spacing and left margin from viewWidth. viewWidth starts as the screen width and
 * is replaced by the measured width in onMeasure. onDraw scales each bar's height between
 * minBarHeight and maxBarHeight in proportion to that largest value. setBars overwrites the bar
 * width on both of its paths, and the spacing on the non-animated path.
 */
package com.garsadex.pocket.subscribe.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图，每根柱子下方绘制标签
 */
public class BarChart extends ImageView {

    private int space;

    private int barWidth;

    private int minBarHeight;

    private int maxBarHeight;

    private int viewWidth;

    private List<BarData> bars;

    private Paint barPaint;

    private TextPaint textPaint;

    private Paint.FontMetricsInt fontMetrics;

    /**
     * Chooses the layout path in setBars: true spreads all bars across the full width, false uses
     * a fixed bar width with spacing for seven bars.
     */
    private boolean animate;

    private int leftMargin;

    /**
     * Largest BarData.value in the current list, recomputed by setBars; every bar height is scaled
     * against it.
     */
    private long maxValue;

    public BarChart(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Only a starting value; onMeasure replaces it with the width the view is actually given.
        viewWidth = displayMetrics.widthPixels;
        barPaint = new Paint();
        barPaint.setColor(Color.parseColor("#00ff00"));
        // Stroke is the resting style; drawBar switches to fill for each bar and then switches
        // back.
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize((int) dipToPx(10));
        textPaint.setColor(Color.parseColor("#aeaaa6"));
        // Cached once for getTextBaseline and reflects the 10dp text size set just above.
        fontMetrics = textPaint.getFontMetricsInt();
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public void setBarHeightRange(int min, int max) {
        minBarHeight = min;
        maxBarHeight = max;
    }

    public void setBarWidth(int width) {
        this.barWidth = width;
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars == null) {
            return;
        }
        // Re-runs setBars with the stored list and flag, so widths, spacing and maxValue follow
        // the current viewWidth after measuring.
        setBars(bars, animate);
        for (int i = 0; i < bars.size(); i++) {
            BarData data = bars.get(i);
            Rect rec = new Rect();
            rec.left = leftMargin + (space + barWidth) * i;
            rec.right = rec.left + barWidth;
            rec.bottom = getHeight() - dipToPx(20);
            if (maxValue > 0) {
                // Height grows linearly from minBarHeight for a zero value to maxBarHeight for the
                // largest value. Example: min 20, max 220, value 50 and maxValue 100 give 20 + 200
                // * 50 / 100 = 120 px above the bottom.
                rec.top = (int) (rec.bottom - (minBarHeight + (maxBarHeight - minBarHeight) * data.value / maxValue));
            } else {
                // When no value is above zero, maxValue stays 0, so every bar gets the minimum
                // height and the division is skipped.
                rec.top = rec.bottom - minBarHeight;
            }
            drawBar(canvas, data, rec);
            // 画出底部标签
            textPaint.setColor(data.color);
            // Because the text is centre-aligned, an x at the middle of the bar centres the label
            // under it; the label takes the bar's colour.
            canvas.drawText(data.label, rec.left + barWidth / 2,
                    getTextBaseline(rec.bottom, rec.bottom + dipToPx(20)), textPaint);
        }
    }

    public int dipToPx(int dip) {
        return DensityUtils.dpToPx(getResources(), dip);
    }

    private void drawBar(Canvas canvas, BarData renderer, Rect rec) {
        // Colour and style are put back afterwards, so barPaint stays as initPaints set it.
        int originColor = barPaint.getColor();
        barPaint.setColor(renderer.color);
        barPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rec, barPaint);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(originColor);
    }

    public void setRenders(List<BarData> renders) {
        setBars(renders, false);
    }

    public void setBars(List<BarData> renders, boolean animate) {
        // A null or empty list empties the stored list in place and redraws, leaving maxValue and
        // the sizes untouched.
        if (!CollectionUtils.isNotEmpty(renders)) {
            if (bars != null) {
                bars.clear();
            }
            invalidate();
            return;
        }
        bars = renders;
        this.animate = animate;
        if (bars == null) {
            bars = new ArrayList<>();
        }
        maxValue = 0;
        for (BarData renderer : renders) {
            if (renderer.value > maxValue) {
                maxValue = renderer.value;
            }
        }
        if (animate) {
            // Example: viewWidth 1080, space 20 and 5 bars give (1080 - 20 * 6) / 5 = 192 px per
            // bar, with one gap before, between and after the bars.
            barWidth = (viewWidth - (space * (renders.size() + 1))) / renders.size();
            leftMargin = space;
        } else {
            // Example: viewWidth 1080 gives a 54 px margin. With a 90 px bar, space = (1080 - 108
            // - 630) / 6 = 57, which fits seven bars and six gaps whatever the list size.
            leftMargin = viewWidth * 5 / 100;
            barWidth = dipToPx(30);
            space = (viewWidth - 2 * leftMargin - barWidth * 7) / 6;
        }
        invalidate();
    }

    public static class BarData {

        public int color;

        public String label;

        public long value;

        BarData() {

        }

        public BarData(int color, String label, long value) {
            this.color = color;
            this.label = label;
            this.value = value;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Without an exact height from the parent, the chart asks for 200dp.
            int desiredHeight = (int) toPixels(getResources(), 200);
            setMeasuredDimension(viewWidth, desiredHeight);
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(viewWidth, height);
        }
    }

    /**
     * Takes a dp value and returns the pixels value based on screen resolution.
     */
    public static float toPixels(Resources res, int dp) {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            res.getDisplayMetrics()));
    }

    public int getTextBaseline(int top, int bottom) {
        // Centres the text box between top and bottom. Example: top 100, bottom 140, font top -30
        // and font bottom 8 give (40 - 8 - 30) / 2 + 100 + 30 = 131.
        int result = ((bottom - top) - fontMetrics.bottom + fontMetrics.top) / 2 + top
            - fontMetrics.top;
        return result;
    }

}
