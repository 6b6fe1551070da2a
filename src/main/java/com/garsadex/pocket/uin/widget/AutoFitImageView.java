/*
 * Draws one bitmap and sizes itself to the bitmap's aspect ratio: with fixMode 0 the width comes
 * from the spec and the height follows, and with 1 the reverse. The bitmap comes from an XML
 * resource attribute or from setImageResource or setBitmap, each of which requests a new layout
 * and a redraw. onDraw centers a measured-size rectangle in the view and scales the bitmap into
 * it. When roundCorners is set, it draws an opaque rounded rectangle in an offscreen layer and
 * composites the bitmap into it with SRC_IN, so only the rounded area shows.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 
 * 1、这是一个可以自动适应宽高的ImageView。<br>
 * 2、 如果一边固定，另一边的留空，则会根据当前背景图的 等宽/等高伸缩留空的一边。<br>
 * 
 */
public class AutoFitImageView extends DiyView {
	/**
	 * 背景图资源。
	 */
	private Bitmap bitmap;

	/**
	 * 固定哪一边，伸缩哪一边: 0 固定宽度伸缩高度（默认），1 固定高度伸缩宽度
	 */
	private int fixMode = 0;

	/**
	 * 是否切圆角
	 */
	private boolean roundCorners;

	/**
	 * 圆角大小
	 */
	private int cornerRadius;

	/**
	 * 画笔
	 */
	private Paint paint;

	/**
	 * 设置使用xfermode
	 */
	private PorterDuffXfermode xfermode;

	/**
	 * 位图区域
	 */
	private RectF rectF;

	public AutoFitImageView(Context c) {
		super(c);
	}

	public AutoFitImageView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public AutoFitImageView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}

	public AutoFitImageView(Context c, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(c, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		// 画笔
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();

		// 默认不切圆角
		cornerRadius = getResources().getDimensionPixelSize(R.dimen.autofit_imageview_cornner_radius_default);
		roundCorners = false;
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			// 获得自定义属性
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.AutoFitImageView);
			if (ta != null) {
				// 背景图片资源
				int id = ta.getResourceId(0, 0);
				// An id of 0 means the attribute is absent. The bitmap then stays null, so
				// onMeasure keeps the spec sizes and onDraw draws nothing.
				if (id != 0) {
					bitmap = BitmapFactory.decodeResource(getResources(), id);
				}

				// 是否切圆角
				roundCorners = ta.getBoolean(1, roundCorners);

				// 圆角大小
				cornerRadius = ta.getDimensionPixelSize(2, cornerRadius);

				// Any value other than 0 or 1 leaves both measured sides unadjusted in onMeasure.
				fixMode = ta.getInt(3, fixMode);

				ta.recycle();
			}
		}
	}

	/**
	 * 目标的矩形
	 */
	private Rect destRect = new Rect();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// An UNSPECIFIED spec carries no usable size, so the suggested minimum (from the
		// background or minimum width/height) is used instead.
		if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
			widthSize = getSuggestedMinimumWidth();
		}

		if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
			heightSize = getSuggestedMinimumHeight();
		}

		if (bitmap != null) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			// Example: a 200x100 bitmap with width 400 gives height (100/200)*400 = 200. With
			// fixMode 1 and height 300, the width becomes (200/100)*300 = 600. The derived side
			// ignores its own MeasureSpec.
			if (fixMode == 0) {
				heightSize = (int) (((float) bitmapHeight / bitmapWidth) * widthSize);
			} else if (fixMode == 1) {
				widthSize = (int) (((float) bitmapWidth / bitmapHeight) * heightSize);
			}
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int measureW = getMeasuredWidth();
		int measureH = getMeasuredHeight();
		int parentW = getWidth();
		int parentH = getHeight();

		if (bitmap != null) {
			// Centers the measured-size box inside the actual bounds. With getWidth() 500 and
			// measured width 400, left is 50 and right is 450; when the sizes match, destRect
			// covers the whole view.
			int left = (parentW - measureW) / 2;
			int top = (parentH - measureH) / 2;
			int right = (parentW + measureW) / 2;
			int bottom = (parentH + measureH) / 2;
			destRect.set(left, top, right, bottom);

			if (roundCorners) { // 需要切圆角
				if (paint == null) {
					paint = new Paint();
				}

				if (rectF == null) {
					rectF = new RectF();
				}

				// The rounded rectangle and the bitmap go into a separate layer, so SRC_IN
				// composites only against that rectangle and not against what the canvas already
				// holds.
				canvas.drawColor(0xFFFFFF);

				// 生成新的图层
				int sc = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null,
						Canvas.MATRIX_SAVE_FLAG
								| Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

				// 设置为不透明，为了使xfer不受背景颜色影响
				paint.setColor(0xFF000000);

				// 圆角区域
				rectF.set(0, 0, measureW, measureH);
				// 画圆角区域
				canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

				// 使用图片方式
				if (xfermode == null) {
					// SRC_IN keeps bitmap pixels only where the destination, the opaque rounded
					// rectangle, is non-transparent, which trims the image to the corners.
					xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
				}
				paint.setXfermode(xfermode);

				// 画图片
				canvas.drawBitmap(bitmap, null, destRect, paint);

				// 置空，为了不影响其他地方的绘制
				paint.setXfermode(null);

				// Merges the offscreen layer back onto the canvas; it must pair with the saveLayer
				// call above.
				canvas.restoreToCount(sc);
			} else { // 不需要切圆角
				// Without rounding, the bitmap is scaled straight into destRect with no paint.
				canvas.drawBitmap(bitmap, null, destRect, null);
			}
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param resId
	 */
	public void setImageResource(int resId) {
		// requestLayout re-runs onMeasure so the new bitmap's ratio applies, and invalidate
		// redraws it.
		bitmap = BitmapFactory.decodeResource(getResources(), resId);
		requestLayout();
		invalidate();
	}

	/**
	 * 设置图片
	 * 
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置固定模式
	 * 
	 * @param fixMode
	 */
	public void setFixMode(int fixMode) {
		// Only a real change triggers relayout and redraw, so repeating the same mode costs
		// nothing.
		boolean hasChanged = fixMode != this.fixMode;
		this.fixMode = fixMode;
		if (hasChanged) {
			requestLayout();
			invalidate();
		}
	}
}
