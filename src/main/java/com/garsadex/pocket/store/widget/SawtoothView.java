/*
 * Draws a rounded rectangle whose upper half is topColor and lower half bottomColor, with a row of
 * topColor circles along the line between the halves, giving that line a scalloped edge. All
 * drawing goes to an offscreen ARGB bitmap, which is then copied to the view in one call.
 * initDatas reads the radii, spacing and colours from resources once. onSizeChanged replaces the
 * bitmap for each new size, and onDraw creates one only if none exists yet.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garsadex.pocket.uin.widget.DiyView;
import com.garsadex.procuratorate.R;

public class SawtoothView extends DiyView{
    /*
     * 圆角矩形的圆角半径
     */
    private int roundRectRadius;
    /*
     * 锯齿半径
     */
    private int toothRadius;
    /*
     * 锯齿间隔
     */
    private int toothSpace;

    /*
     * 顶部颜色，对应背景色
     */
    private int topColor;
    /*
     * 底部颜色
     */
    private int bottomColor;

    private Paint paint;
    private PorterDuffXfermode clearMode;
    private PorterDuffXfermode srcInMode;

    /**
     * 用于绘制的临时位图
     */
    private Bitmap buffer;
    /**
     * 绘制用画板
     */
    private Canvas bufferCanvas;

    public SawtoothView(Context context) {
        super(context);
    }

    public SawtoothView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SawtoothView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        paint = new Paint();
        paint.setAntiAlias(true);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        Resources resources = getResources();
        roundRectRadius = resources.getDimensionPixelSize(R.dimen.sawtooth_view_round_rect_radius);
        toothRadius = resources.getDimensionPixelSize(R.dimen.sawtooth_view_tooth_radius);
        toothSpace = resources.getDimensionPixelSize(R.dimen.sawtooth_view__tooth_space);
        topColor = resources.getColor(R.color.sawtooth_view_top_color);
        bottomColor = resources.getColor(R.color.sawtooth_view_bottom_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // halfHeight comes from the full measured height, ignoring padding, and it fixes both the
        // split line and the row the circle centres sit on.
        int halfHeight = height / 2;
        if (bufferCanvas == null) {
            this.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.bufferCanvas = new Canvas(this.buffer);
        }

        // 画圆角矩形
        paint.setColor(topColor);
        bufferCanvas.drawRoundRect(new RectF(getPaddingLeft(), getPaddingTop(),
                width - getPaddingRight(), height - getPaddingBottom()),
                roundRectRadius, roundRectRadius, paint);

        // 下半部改为底部颜色
        paint.setXfermode(clearMode);
        // SRC_IN paints bottomColor only where the buffer already has pixels, so the lower band
        // keeps the rectangle's rounded bottom corners instead of squaring them off.
        paint.setXfermode(srcInMode);
        paint.setColor(bottomColor);
        bufferCanvas.drawRect(
                new Rect(getPaddingLeft(),
                        height - getPaddingBottom() - halfHeight,
                        width - getPaddingRight(),
                        height - getPaddingBottom()),
                paint);
        paint.setXfermode(null);

        // 画锯齿
        int left = getPaddingLeft();
        // Holding back toothSpace at the right leaves a gap after the last circle. Example: width
        // 100, no padding, toothSpace 10, toothRadius 5 gives right = 90; cx takes the values 10,
        // 30, 50 and 70, drawing centres at 15, 35, 55 and 75, and the loop stops at cx = 90, so
        // four teeth are drawn.
        int right = width - getPaddingRight() - toothSpace;
        int bottom = height - getPaddingBottom();

        int cx = left + toothSpace;
        int cy = bottom - halfHeight;
        paint.setColor(topColor);
        while (cx < right) {
            // Each circle spans cx to cx + 2 * toothRadius and is centred on the split line, so
            // its lower half cuts into the bottomColor band.
            bufferCanvas.drawCircle(cx + toothRadius, cy, toothRadius, paint);
            cx += (toothRadius * 2 + toothSpace);
        }
        paint.setColor(android.R.attr.textColor);

        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.bufferCanvas = new Canvas(this.buffer);
    }
}
