/*
 * Draws a red dashed outline of a rectangle covering the middle half of the view, from a quarter
 * to three quarters of its measured width and height.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TestView extends View {

	public TestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TestView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFF0000);
		paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
		// Integer division: a view 100 by 60 gives a box from (25, 15) to (75, 45); each dash is
		// 10 pixels on and 10 off.
		canvas.drawRect(getMeasuredWidth()/4, getMeasuredHeight()/4, getMeasuredWidth()/4*3, getMeasuredHeight()/4*3, paint);
	}

}
