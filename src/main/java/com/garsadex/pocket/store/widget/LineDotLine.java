/*
 * Abstract view that draws two line segments and a dot; subclasses supply the geometry through the
 * three compute methods. This class holds the styling: resource defaults are loaded first, then
 * overridden by XML attributes. It measures the view and draws line one, then line two, then the
 * dot, so the dot covers the line ends. The setters only store values and neither invalidate nor
 * request layout, so callers must trigger a redraw themselves.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.DiyView;
import com.garsadex.procuratorate.R;

public abstract class LineDotLine extends DiyView {

    private Paint paint;// 画笔，所有操作可以使用这个画笔完成

    private int lineOneStrokeWidth;// 第一条线段的宽度
    private int lineTwoStrokeWidth;// 第二条线段的宽度
    private int lineOneColor;// 第一条线段的颜色
    private int lineTwoColor;// 第二条线段的颜色
    private int dotRadius;// 点的半径
    private int dotColor;// 点的颜色
    private int dotOffset;// 点到上下控件的距离
    /**
     * Stays null unless the attribute or setter supplies it. While null, an unspecified height
     * falls back to getSuggestedMinimumHeight.
     */
    private Integer lineTwoLength;// 第二条线的边长

    private boolean lineOneVisible;// 是否绘制第一条线
    private boolean lineTwoVisible;// 是否绘制第二条线

    public LineDotLine(Context context) {
        super(context);
    }

    public LineDotLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineDotLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LineDotLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDotOffset(int offset) {
        this.dotOffset = offset;
    }

    public void setLineOneStrokeWidth(int width) {
        this.lineOneStrokeWidth = width;
    }

    public void setLineTwoStokeWidth(int width) {
        this.lineTwoStrokeWidth = width;
    }

    public void setLineOneColor(int color) {
        this.lineOneColor = color;
    }

    public void setLineTwoColor(int color) {
        this.lineTwoColor = color;
    }

    public void setDotRadius(int radius) {
        this.dotRadius = radius;
    }

    public void setDotColor(int color) {
        this.dotColor = color;
    }

    public void setLineOneVisible(boolean visible) {
        this.lineOneVisible = visible;
    }

    public void setLineTwoVisible(boolean visible) {
        this.lineTwoVisible = visible;
    }

    public void setLineTwoLength(int length) {
        this.lineTwoLength = length;
    }

    /**
     * Gives the dot and both lines the same colour.
     */
    public void setColor(int color) {
        this.dotColor = color;
        this.lineOneColor = dotColor;
        this.lineTwoColor = dotColor;
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        Resources res = getResources();
        dotOffset = res.getDimensionPixelSize(R.dimen.line_dot_line_dot_offset_default);
        // The chained assignment gives both lines the same default stroke width.
        lineOneStrokeWidth = lineTwoStrokeWidth = res.getDimensionPixelSize(R.dimen.line_dot_line_line_stroke_width_default);
        lineOneColor = lineTwoColor = res.getColor(R.color.line_dot_line_line_color_default);
        dotRadius = res.getDimensionPixelSize(R.dimen.line_dot_line_dot_radius);
        dotColor = res.getColor(R.color.line_dot_line_dot_color);
        lineTwoVisible = true;
        lineOneVisible = true;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);

        // Index 10 is read into both stroke widths and index 11 into both colours. Each per-line
        // index (0 and 3, then 1 and 4) is read next, with the value so far as its fallback, so a
        // per-line value wins. For example, a shared width of 2 and a line-one width of 4 give
        // line one 4 and line two 2.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.LineDotLine);
        if (a != null) {
            lineOneStrokeWidth = a.getDimensionPixelSize(10, lineOneStrokeWidth);
            lineOneStrokeWidth = a.getDimensionPixelSize(0, lineOneStrokeWidth);
            lineOneColor = a.getColor(11, lineOneColor);
            lineOneColor = a.getColor(1, lineOneColor);
            lineOneVisible = a.getBoolean(2, lineOneVisible);

            lineTwoStrokeWidth = a.getDimensionPixelSize(10, lineTwoStrokeWidth);
            lineTwoStrokeWidth = a.getDimensionPixelSize(3, lineTwoStrokeWidth);
            lineTwoColor = a.getColor(11, lineTwoColor);
            lineTwoColor = a.getColor(4, lineTwoColor);
            lineTwoVisible = a.getBoolean(5, lineTwoVisible);

            dotOffset = a.getDimensionPixelSize(6, dotOffset);
            dotRadius = a.getDimensionPixelSize(7, dotRadius);
            dotColor = a.getColor(8, dotColor);

            // Checking hasValue keeps lineTwoLength null when the attribute is absent, rather than
            // storing 0.
            if (a.hasValue(9)) {
                lineTwoLength = a.getDimensionPixelSize(9, 0);
            }

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int leftPadding = getPaddingLeft();
        int topPadding = getPaddingTop();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();

        int width, height;

        // Any mode other than EXACTLY gives the dot's diameter plus horizontal padding, e.g.
        // radius 5 with padding 2 and 2 gives 14. An AT_MOST limit is not applied.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = dotRadius * 2 + leftPadding + rightPadding;
        }

        // Both EXACTLY and AT_MOST take the spec size, so wrap_content fills the available height.
        // Only UNSPECIFIED computes a height, e.g. dotOffset 8, radius 5, lineTwoLength 40 and no
        // padding give 8 + 10 + 40 = 58.
        if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode == MeasureSpec.AT_MOST) {
            height = heightSpecSize;
        } else {
            if (lineTwoLength != null) {
                height = dotOffset + dotRadius * 2 + lineTwoLength + topPadding + bottomPadding;
            } else {
                height = getSuggestedMinimumHeight();
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // This order puts the dot on top of both lines.
        drawLineOne(c, width, height);
        drawLineTwo(c, width, height);
        drawDot(c, width, height);
    }

    /**
     * Colour and stroke width are set on each call because one Paint is shared by all three
     * drawing steps.
     */
    protected void drawLineOne(Canvas c, int width, int height) {
        if (!lineOneVisible) {
            return;
        }

        paint.setColor(lineOneColor);
        paint.setStrokeWidth(lineOneStrokeWidth);
        float[] pointsLineOne = computeLineOnePoints(dotOffset, width, height);
        // Canvas.drawLines reads four floats (x0, y0, x1, y1) for each segment, so the returned
        // array's length should be a multiple of 4.
        c.drawLines(pointsLineOne, paint);
    }

    protected void drawLineTwo(Canvas c, int width, int height) {
        if (!lineTwoVisible) {
            return;
        }

        paint.setColor(lineTwoColor);
        paint.setStrokeWidth(lineTwoStrokeWidth);
        float[] pointsLineTwo = computeLineTwoPoints(dotOffset, dotRadius, width, height);
        c.drawLines(pointsLineTwo, paint);
    }

    /**
     * The dot is drawn regardless of either line's visibility flag. The Paint keeps its default
     * FILL style, so the dot is a filled circle.
     */
    protected void drawDot(Canvas c, int width, int height) {
        paint.setColor(dotColor);
        float[] pointsDot = computeDotPoints(dotOffset, dotRadius, width, height);
        // Only the first two floats are used, as the dot's centre x and y.
        c.drawCircle(pointsDot[0], pointsDot[1], dotRadius, paint);
    }

    /**
     * dotOffset is passed in so subclasses can place the line relative to the dot.
     */
    protected abstract float[] computeLineOnePoints(int dotOffset, int width, int height);

    protected abstract float[] computeLineTwoPoints(int dotOffset, int dotRadius, int width, int height);

    protected abstract float[] computeDotPoints(int dotOffset, int dotRadius, int width, int height);
}
