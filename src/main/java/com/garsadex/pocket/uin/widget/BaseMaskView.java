/*
 * Paints a mask color over the view with a shape cut out of it, optionally outlined by a frame.
 * Subclasses supply the shape path, a rebuild test and a hook that runs before the frame. The mask
 * is drawn into an offscreen ARGB bitmap of the measured size, where the path is erased with a
 * CLEAR xfermode, and that cached bitmap is copied to the screen on each draw. The bitmap is
 * rebuilt only on the first draw, when the mask color differs from the last one used, or when
 * shouldRebuild returns true.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 蒙层view抽象类
 * <p>
 * 提取公用部分，具体形状由各自实现
 */
public abstract class BaseMaskView extends DiyView {
	private Bitmap maskBitmap;
	private Canvas maskCanvas;

	private Paint paint;
	private PorterDuffXfermode clearXfermode;

	private Path maskPath;

	/** 蒙板颜色 */
	private int maskColor;

	/** 是否绘制框 */
	private boolean drawFrame;

	/** 框颜色 */
	private int frameColor;

	/** 绘制描边尺寸 */
	private int frameStroke;

	/**
	 * The color the cached bitmap was built with; null until the first build.
	 */
	private Integer lastMaskColor;

	public BaseMaskView(Context c) {
		super(c);
	}

	public BaseMaskView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public BaseMaskView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}

	public BaseMaskView(Context c, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(c, attrs, defStyle, defStyleRes);
	}

	/**
	 * 蒙板色
	 * 
	 * @param c
	 */
	public void setMaskColor(int c) {
		// These setters only store values. A new mask color is picked up at the next draw, while
		// frame settings take effect only when a rebuild happens.
		maskColor = c;
	}

	/**
	 * 是否绘制框
	 * 
	 * @param b
	 */
	public void setDrawFrame(boolean b) {
		drawFrame = b;
	}

	/**
	 * 框的颜色
	 * 
	 * @param c
	 */
	public void setFrameColor(int c) {
		frameColor = c;
	}

	/**
	 * 框的线宽
	 * 
	 * @param s
	 */
	public void setFrameStroke(int s) {
		frameStroke = s;
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		paint = new Paint();
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		maskColor = getResources().getColor(R.color.common_catch_mask);
		drawFrame = false;
		frameColor = 0xffffffff;
		frameStroke = getResources().getDimensionPixelSize(R.dimen.mask_frame_stroke_width);
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.BaseMaskView);
			if (ta != null) {
				// Index 3 is the mask color, 0 the frame switch, 1 the stroke width and 2 the
				// frame color. Absent attributes keep the values from assignDefaultXml.
				maskColor = ta.getColor(3, maskColor);
				drawFrame = ta.getBoolean(0, drawFrame);
				frameStroke = ta.getDimensionPixelSize(1, frameStroke);
				frameColor = ta.getColor(2, frameColor);

				ta.recycle();
			}
		}
	}

	/**
	 * Declared final so subclasses shape the mask only through the abstract hooks.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int widthPx = getMeasuredWidth();
		int heightPx = getMeasuredHeight();

		boolean reBuild = shouldRebuild();
		// 蒙板色变了，或者为空，就重新创建
		if (lastMaskColor == null || lastMaskColor.intValue() != maskColor || maskBitmap == null
				|| reBuild) {
			// The bitmap takes the measured size at draw time, so a size change reaches it only
			// through a rebuild.
			lastMaskColor = maskColor;

			// 根据大小创建位图
			maskBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);

			// 创建新的canvas用以绘制位图
			maskCanvas = new Canvas(maskBitmap);

			// 绘制蒙板色背景
			maskCanvas.drawColor(maskColor);

			// 初始化画笔
			paint.reset();

			// 设置画笔抗锯齿
			paint.setAntiAlias(true);

			// 画笔使用xfermode
			if (clearXfermode == null) {
				// CLEAR makes covered pixels fully transparent, punching the shape through the
				// mask color.
				clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			}
			paint.setXfermode(clearXfermode);

			// 画形状
			if (maskPath == null || shouldRebuild()) {
				// shouldRebuild is asked again here, so a subclass returning true gets the path
				// itself recreated, not just the bitmap.
				maskPath = createPath(widthPx, heightPx);
			}
			maskCanvas.drawPath(maskPath, paint);

			// 绘制框前的一些操作
			drawFrameExtras();

			// The frame is drawn with the xfermode removed, so the stroke paints frameColor.
			if (drawFrame) {
				paint.setXfermode(null);
				paint.setColor(frameColor);
				paint.setStrokeWidth(frameStroke);
				// STROKE draws only the outline, centered on the path, so half of the stroke width
				// falls inside the cut-out.
				paint.setStyle(Paint.Style.STROKE);

				maskCanvas.drawPath(maskPath, paint);
			}

			// 去掉xfermode
			paint.setXfermode(null);
		}

		// 将蒙板位图画到画布上
		canvas.drawBitmap(maskBitmap, 0, 0, null);
	}

	/**
	 * 子类重写具体形状
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	protected abstract Path createPath(int width, int height);

	/**
	 * 是否需要重建蒙板
	 * 
	 * @return
	 */
	protected abstract boolean shouldRebuild();

	/***
	 * 绘制框前的一些操作
	 */
	protected abstract void drawFrameExtras();
}
