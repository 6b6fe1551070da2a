/*
 * Fills one path with a single paint colour. rebuildPath makes the path from the current size,
 * either as a rectangle whose chosen corners get a radius of half the shorter side, or by scaling
 * a given path from its box to the view; it runs on size changes and on each shape setter, and
 * leaves the path empty until the view has a size. onDraw only fills the last built path.
 */
package com.garsadex.pocket.uin.widget.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 纯色形状：默认四角全圆（方形时即圆点），可指定哪些角为圆角，或给一条路径按视图大小缩放后填充。
 */
public class ShapeView extends View {

    /** Corner bits for setRoundCornors: top-left 1, top-right 2, bottom-right 4, bottom-left 8. */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_RIGHT = 4;
    public static final int CORNER_BOTTOM_LEFT = 8;
    public static final int CORNER_ALL = 15;

    /** Told the view's size once it is laid out, and again when it changes. */
    public interface OnSizeConfirmedListener {
        void onSizeConfirmed(int width, int height);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path drawPath = new Path();
    private int corners = CORNER_ALL;
    /**
     * When set with a positive box, it is drawn instead of the corner rectangle.
     */
    private Path sourcePath;
    private float sourceWidth;
    private float sourceHeight;
    private OnSizeConfirmedListener onSizeConfirmedListener;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFCCCCCC);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return paint.getColor();
    }

    /** corners: an OR of the CORNER_ bits; the other corners stay square. */
    public void setRoundCornors(int corners) {
        this.corners = corners;
        // Drops any custom path so the corner shape is used from now on.
        sourcePath = null;
        rebuildPath();
    }

    /** The path is given in a width x height box and is scaled to the view's size. */
    public void setPath(Path path, float width, float height) {
        this.sourcePath = path;
        this.sourceWidth = width;
        this.sourceHeight = height;
        rebuildPath();
    }

    public void setOnSizeConfirmedListener(OnSizeConfirmedListener listener) {
        this.onSizeConfirmedListener = listener;
        // A listener set after layout is told the current size at once.
        if (listener != null && getWidth() > 0) {
            listener.onSizeConfirmed(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildPath();
        if (onSizeConfirmedListener != null) {
            onSizeConfirmedListener.onSizeConfirmed(w, h);
        }
    }

    private void rebuildPath() {
        drawPath.reset();
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            // A box with a zero or negative side falls back to the corner rectangle instead of
            // dividing by it.
            if (sourcePath != null && sourceWidth > 0 && sourceHeight > 0) {
                Matrix matrix = new Matrix();
                // Example: a path in a 24x24 box on a 48x96 view is stretched 2 times across and 4
                // times down.
                matrix.setScale(w / sourceWidth, h / sourceHeight);
                sourcePath.transform(matrix, drawPath);
            } else {
                // Half the shorter side turns a square with all corners round into a circle and a
                // longer shape into a pill.
                float r = Math.min(w, h) / 2f;
                float tl = (corners & CORNER_TOP_LEFT) != 0 ? r : 0;
                float tr = (corners & CORNER_TOP_RIGHT) != 0 ? r : 0;
                float br = (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0;
                float bl = (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0;
                // Radii come in x,y pairs per corner, clockwise from top-left, matching the order
                // of the corner bits.
                drawPath.addRoundRect(new RectF(0, 0, w, h), new float[] { tl, tl, tr, tr, br, br, bl, bl },
                        Path.Direction.CW);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(drawPath, paint);
    }
}
