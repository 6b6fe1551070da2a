/*
 * An ImageView that measures and lays out exactly as ImageView does, and also logs the width
 * measure spec's mode and size on every measure pass.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	
	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode=View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize=View.MeasureSpec.getSize(widthMeasureSpec);
		int heightMode=View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize=View.MeasureSpec.getSize(heightMeasureSpec);
		// Logged at error level under the tag "test" after the normal measure. The height mode and
		// size are computed here but not logged.
		Log.e("test", "widthMode = "+widthMode+"  widthSize = "+widthSize);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

}
