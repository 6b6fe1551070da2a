/*
 * Draws the view's image, then covers the whole view with a translucent black mask and clears a
 * circle in the middle so that part of the image shows without the mask. onDraw draws the image
 * first, then draws the mask bitmap from createMaskBitmap into a separate offscreen layer. It then
 * draws a circle with the CLEAR blend mode into that layer and composites the layer back onto the
 * view.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.pocket.utils.DensityUtils;

public class HollowMaskView extends ImageView {

    /**
     * Shared by the mask and circle draws; its xfermode is reset after the circle so the next
     * frame's mask is drawn with normal blending.
     */
    private Paint paint;

    public HollowMaskView(Context context) {
        super(context);
        init();
    }

    public HollowMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // 使用软件绘制层，使 CLEAR 混合模式能够挖空遮罩
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 将canvas另存一个图层
        int sc = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(),null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // The mask goes into the layer saved just above, so the CLEAR circle erases only mask
        // pixels and leaves the image drawn by super.onDraw untouched.
        canvas.drawBitmap(createMaskBitmap(this.getWidth(), this.getHeight()), 0, 0, this.paint);

        // CLEAR zeroes every covered pixel whatever the paint colour, so the colour set next has
        // no effect on the result.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.paint.setColor(Color.parseColor("#ffffff"));
        // 在遮罩中央挖出一个圆形
        int rad = DensityUtils.dpToPx(getResources(), 211) / 2;
        // The radius is half of 211dp in pixels; at density 2 that is 422px, giving 211px. The
        // centre uses integer halves of the view size.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, rad, this.paint);
        // 还原混合模式
        this.paint.setXfermode(null);
        canvas.restoreToCount(sc);
    }



    /**
     * 创建一个带遮罩的背景
     * 如果想要完全透明的背景，将代码里的 0×66000000 改为 0×00000000
     */

    static Bitmap createMaskBitmap(int width, int height) {
        // A new bitmap the size of the view is created on every call, so each onDraw allocates
        // one.
        Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Create a canvas using the bitmap as the target of all draw
        // operations/calls.
        Canvas maskCanvas = new Canvas(bgBitmap);
        // Semi-transparent black fill for the mask.
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha byte of 0x66 is 102/255, so the mask is about 40% opaque black.
        bgPaint.setColor(Color.parseColor("#66000000"));

        maskCanvas.drawRect(0, 0, width, height, bgPaint);
        return bgBitmap;
    }

}
