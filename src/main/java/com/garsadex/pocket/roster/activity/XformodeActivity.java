/*
 * Demo screen that draws the image file named by the intent extra "path" and then paints 16 white
 * circles over it, each with a different PorterDuff transfer mode, in a 4×4 grid. XfermodeView is
 * given fixed pixel dimensions and centred on a blue layout.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.garsadex.pocket.utils.BitmapUtils;

/**
 * 图片融合
 */
public class XformodeActivity extends Activity {
    String imagePath;

    XfermodeView canvasView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.imagePath = getIntent().getStringExtra("path");
        canvasView = new XfermodeView(this);
        // The sizes are pixels, so the view is 600 by 900 pixels whatever the screen density.
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(600, 900);
      
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasView.setLayoutParams(params);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.rgb(0, 0, 255));
        layout.addView(canvasView);
        setContentView(layout);
    }

    public class XfermodeView extends View {

        // 画笔
        Paint[] paints = null;
        // 要融合的图片
        Bitmap bitmap = null;

        public XfermodeView(Context context) {
            super(context);
            // imagePath is read in onCreate before this constructor runs, so the bitmap is decoded
            // once here.
            bitmap = BitmapUtils.decodeFile(imagePath);
            
            // 创建画笔
            paints = new Paint[16];
            // Every paint is opaque white with fill style; only the transfer mode set below
            // differs.
            for (int i = 0; i < paints.length; i++) {
                Paint p = new Paint();
                p.setARGB(255, 255, 255, 255);
                p.setStrokeWidth(20);
                p.setStyle(Style.FILL);
                paints[i] = p;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From API 11 the view draws into a software layer, so the circles combine with
                // the pixels the view itself has drawn.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // -------- 创建不同模式的Xfermode ---------
            paints[0].setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            // Index order is the grid order: paints[i * 4 + j] draws row i, column j, so CLEAR is
            // at the top left and XOR at the bottom right.
            paints[1].setXfermode(new PorterDuffXfermode(Mode.DARKEN));
            paints[2].setXfermode(new PorterDuffXfermode(Mode.DST));
            paints[3].setXfermode(new PorterDuffXfermode(Mode.DST_ATOP));
            paints[4].setXfermode(new PorterDuffXfermode(Mode.DST_IN));
            paints[5].setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
            paints[6].setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
            paints[7].setXfermode(new PorterDuffXfermode(Mode.LIGHTEN));
            paints[8].setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
            paints[9].setXfermode(new PorterDuffXfermode(Mode.SCREEN));
            paints[10].setXfermode(new PorterDuffXfermode(Mode.SRC));
            paints[11].setXfermode(new PorterDuffXfermode(Mode.SRC_ATOP));
            paints[12].setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            paints[13].setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
            paints[14].setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
            paints[15].setXfermode(new PorterDuffXfermode(Mode.XOR));
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The magenta fill and the inset bitmap are the destination pixels each circle's mode
            // works against.
            canvas.drawColor(Color.argb(255, 255, 0, 255));

            // 把要融合的图像先画出来
            canvas.drawBitmap(bitmap, null, new RectF(15, 15, this.getMeasuredWidth() - 15,
                    this.getMeasuredHeight() - 15), null);

            float cxOffset = this.getMeasuredWidth();
            float cyOffset = this.getMeasuredHeight();

            // 用 16 种模式各绘制一个圆，排成 4x4
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    // Centres fall at odd eighths of the view: with width 600, columns sit at x
                    // 75, 225, 375 and 525; with height 900, the first row is at y 112.5. The
                    // radius uses the width only, 600 / 8 * 0.8 = 60.
                    canvas.drawCircle(cxOffset / 8 * (j * 2 + 1), cyOffset / 8 * (i * 2 + 1), cxOffset / 8 * 0.8f,
                            paints[i * 4 + j]);
                }
            }

        }
    }
}
