/*
 * Custom view that draws a square frame: a thin outline in the dark colour plus light L-shaped
 * marks at the four corners, with arm length set by a ratio of the view's width. The colours,
 * ratio and both stroke widths come from XML attributes read once in the constructor.
 */
package com.garsadex.pocket.login.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.Styleables;

public class BoxView extends View {

    private Context context;

    private int colorLight = 0xEE21EE12;
    private int colorDark = 0xAAFFEEFF;

    private float shadowRatio;

    private int shadowWidth;

    private Paint lightPaint;
    private Paint darkPaint;

    private int lightWidth;
    private int darkWidth;

    public BoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initPaints();
    }

    // obtainStyledAttributes实现自定义控件属性
    private void readAttributes(AttributeSet attrs) {
        // Attributes are read by index: 0 dark colour, 1 light colour, 2 corner ratio (default
        // 0.067), 3 and 4 light and dark stroke widths in pixels (defaults 5 and 1). The
        // TypedArray is recycled after reading.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.BoxView);
        colorLight = ta.getColor(1, 0xEE21EE12);
        colorDark = ta.getColor(0, 0xAAFFEEFF);
        shadowRatio = ta.getFloat(2, 0.067f);

        lightWidth = ta.getDimensionPixelSize(3, 5);

        darkWidth = ta.getDimensionPixelSize(4, 1);

        ta.recycle();
    }

    private void initPaints() {
        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setColor(colorLight);
        lightPaint.setStrokeWidth(lightWidth);
        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkPaint.setColor(colorDark);
        darkPaint.setStrokeWidth(darkWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        // Height is never read, so the frame is width by width. Example: width 300 and ratio 0.067
        // give corner arms of (int) 20.1 = 20 px.
        shadowWidth = (int) (shadowRatio * width);
        // Each group of four floats is one segment. The outline is inset one pixel on the right
        // and bottom edges, and the corners are drawn after it, so they sit on top.
        canvas.drawLines(new float[] {0, 0, width, 0, width - 1, 0, width - 1, width - 1, width - 1, width - 1, 0, width - 1, 0, width - 1, 0, 0},
                darkPaint);
        canvas.drawLines(new float[] {0, shadowWidth, 0, 0, 0, 0, shadowWidth, 0, width - shadowWidth, 0, width, 0, width, 0, width,
                shadowWidth, width, width - shadowWidth, width, width, width, width, width - shadowWidth, width, shadowWidth, width, 0, width, 0, width,
                0, width - shadowWidth}, lightPaint);

    }
}
