/*
 * ImageView that clips its drawing to a rectangle whose top two corners are rounded. The radius
 * comes from the application's resources when the view is created. The clip path is rebuilt from
 * the current size on every draw.
 */
package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

/**
 * 上方两个角为圆角的ImageView
 */
public class UpRoundImageView extends ImageView {
	
	
	private float cornerRadius = MoaApplication.getInstance2().getResources().getDimensionPixelOffset(R.dimen.hanging_dialog_radius);
	/**
	 * Path.addRoundRect reads x,y radius pairs for top-left, top-right, bottom-right and
	 * bottom-left, so only the top corners are rounded.
	 */
	private float[] cornerRadii = {cornerRadius,cornerRadius,cornerRadius,cornerRadius,0f,0f,0f,0f};

	public UpRoundImageView(Context context) {
		super(context);
	}
	
	public UpRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UpRoundImageView(Context context, AttributeSet attrs , int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		int w = getWidth();
		int h = getHeight();
		RectF rect = new RectF(0f,0f,w,h);

		path.addRoundRect(rect,cornerRadii, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
	
	
}
