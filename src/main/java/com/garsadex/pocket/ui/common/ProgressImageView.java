/*
 * Draws a circular progress indicator on top of the image. A full track circle is drawn in one
 * color, then an arc in a second color that starts at the top and sweeps clockwise by the degrees
 * given to setAngle.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.garsadex.pocket.utils.DensityUtils;

public class ProgressImageView extends ImageView {

	private Paint trackPaint;
	private Paint progressPaint;

	/**
	 * Both constructors call initPaints, which replaces this 10 dp value with 18 dp.
	 */
	private int strokeWidth = DensityUtils.dpToPx(getResources(), 10);

	/** 圆弧的padding值 */
	private int arcPadding;

	private int defaultStrokeWidth;

	private int angle;

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	public ProgressImageView(Context context) {
		super(context);
		initPaints();
	}

	public void initPaints() {
		defaultStrokeWidth = DensityUtils.dpToPx(getResources(), 18);
		strokeWidth = defaultStrokeWidth;

		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(Color.parseColor("#f0e9e3"));
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setStyle(Paint.Style.STROKE);

		// Copies the anti-aliasing, width, round cap and stroke style; only the color is changed.
		progressPaint = new Paint(trackPaint);

		progressPaint.setColor(Color.parseColor("#ff6633"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect localRect = new Rect();
		getLocalVisibleRect(localRect);
		canvas.drawColor(Color.TRANSPARENT);

		// 粗圈圈
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (this.getWidth() / 2 - this.strokeWidth / 2), trackPaint);

		// 递进圈圈
		RectF oval = new RectF();
		// The oval is inset by arcPadding plus half the stroke on each side. With padding 0, a 200
		// px view and a 36 px stroke, it matches the track circle of radius 82.
		oval.left = arcPadding + strokeWidth / 2;
		oval.right = getWidth() - arcPadding - strokeWidth / 2;
		oval.top =  arcPadding + strokeWidth / 2;
		Log.i("ProgressImageView", "oval rect:[l:" + localRect.left + " t:" + localRect.top + " r" + localRect.right + " b:" + localRect.bottom + "]");
		oval.bottom = getHeight() - arcPadding - strokeWidth / 2;

		// 从顶部开始画弧；角度为0时画0.1度，借助圆头显示为一个点
		canvas.drawArc(oval, 270, (angle == 0) ? 0.1f : angle, false, progressPaint);
	}

	public void setArcPadding(int arcPadding) {
		this.arcPadding = arcPadding;
	}

	/**
	 * Redraws at once with the new sweep angle.
	 */
	public void setAngle(int angle) {
		this.angle = angle;
		invalidate();
	}
}
