/*
 * ImageView that draws a stroked arc over its image, growing from the top in both directions so
 * the arc is symmetric and spans twice angle degrees. setAngle redraws; setArcPadding insets the
 * arc's bounding box from the visible rectangle and takes effect at the next draw.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsadex.procuratorate.R;

public class CircleImageView extends ImageView {

	private int angle;
	private Paint paint;
	private int arcPadding;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}

	public CircleImageView(Context context) {
		super(context);
		this.initPaint();
	}

	public void initPaint() {
		this.paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect r = new Rect();
		this.getLocalVisibleRect(r);
		paint.setAntiAlias(true); // 抗锯齿
		// Colour and stroke width are read from resources on every draw.
		paint.setColor(getResources().getColor(R.color.voice_volume_color));
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.im_chat_circle_stroke_width));
		/**
		 * 当前Paint为结构样式. Paint.Style.FILL :填充内部 Paint.Style.FILL_AND_STROKE ：填充内部和描边
		 * Paint.Style.STROKE ：仅描边
		 */
		paint.setStyle(Paint.Style.STROKE);
		RectF oval = new RectF();
		oval.left = r.left + arcPadding;
		oval.right = r.right - arcPadding;
		oval.top = r.top + arcPadding;
		oval.bottom = r.bottom - arcPadding;
		/**
		 * RectF 类型的oval :确定圆形的外切四方形. float startAngle : 从哪里开始画(单位：度)
		 * 当前0度为水平向右的位置. float sweepAngle: 画多少(单位：度).负数： 逆时针方向. 正数：
		 * 顺时针方向. boolean useCenter ：true表示首尾连接圆心. false表示连接两点，形成弧形闭合区域.
		 */
		canvas.drawArc(oval, 270, angle, false, paint);
		// Example: angle 90 sweeps from 270 to 360 and from 270 to 180, a half circle across the
		// top.
		canvas.drawArc(oval, 270, -angle, false, paint);
	}

	public void setArcPadding(int padding) {
		arcPadding = padding;
	}

	public void setAngle(int angle) {
		// At 180 the two sweeps meet at the bottom and close the ring.
		this.angle = angle;
		invalidate();
	}
}
