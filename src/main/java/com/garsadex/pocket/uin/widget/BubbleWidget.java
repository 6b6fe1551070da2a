/*
 * Draws a filled, outlined rounded rectangle with an upward triangle merged into its top edge,
 * behind the vertically stacked children. The shape is rebuilt from the view size in onSizeChanged
 * and only painted in onDraw; sizes are dp values converted with the screen density.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 气泡容器：子视图竖排在一个浅色圆角气泡里，气泡左上方有一个指向上方的小三角。
 */
public class BubbleWidget extends LinearLayout {

    private static final int BUBBLE_COLOR = 0xFFF5F5F5;
    private static final int BORDER_COLOR = 0xFFE0E0E0;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubblePath = new Path();
    private final int arrowHeight;
    private final int arrowOffset;
    private final float radius;

    public BubbleWidget(Context context) {
        this(context, null);
    }

    public BubbleWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this gives a 12 px arrow, 40 px from the left edge, and an 8 px corner
        // radius.
        arrowHeight = (int) (6 * density);
        arrowOffset = (int) (20 * density);
        radius = 4 * density;
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw by default; without this the bubble would not be painted.
        setWillNotDraw(false);
        fillPaint.setColor(BUBBLE_COLOR);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Half a dp, but never thinner than 1 px.
        borderPaint.setStrokeWidth(Math.max(1, density / 2));
        // Room for the arrow above the content.
        setPadding(getPaddingLeft(), getPaddingTop() + arrowHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bubblePath.reset();
        bubblePath.addRoundRect(new RectF(0, arrowHeight, w, h), radius, radius, Path.Direction.CW);
        Path arrow = new Path();
        // The base sits 1 px inside the rectangle so the union leaves no seam between triangle and
        // rectangle.
        arrow.moveTo(arrowOffset - arrowHeight, arrowHeight + 1);
        arrow.lineTo(arrowOffset, 0);
        arrow.lineTo(arrowOffset + arrowHeight, arrowHeight + 1);
        arrow.close();
        // Merging into one outline keeps the border stroke from crossing the triangle's base.
        bubblePath.op(arrow, Path.Op.UNION);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(bubblePath, fillPaint);
        canvas.drawPath(bubblePath, borderPaint);
        super.onDraw(canvas);
    }
}
