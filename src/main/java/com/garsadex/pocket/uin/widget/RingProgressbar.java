/*
 * Draws progress as a pie into an off-screen bitmap the size of the view, optionally clears a
 * centred hole to make a ring, then copies the bitmap over what the base CircleProgressbar drew.
 * holeRatio comes from attribute 0 of the RingProgressbar styleable and defaults to 0, meaning no
 * hole. onSizeChanged keeps the bitmap matched to the view; onDraw adds nothing of its own until a
 * bitmap exists.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;

public class RingProgressbar extends CircleProgressbar 
{
	private float holeRatio;
	
	protected Paint paint;
	
	private Xfermode clearMode;
	
	private Bitmap buffer;
	
	public RingProgressbar(Context context) 
	{
		super(context);
	}
	
	public RingProgressbar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public RingProgressbar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
    public RingProgressbar(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) 
	{
        super(context, attrs, defStyleAttr, defStyleRes);
    }
	
	@Override
	protected void afterInit()
	{
		super.afterInit();
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void setDefaults() 
	{
		super.setDefaults();
		holeRatio = 0;
	}
	
	@Override
	protected void readAttributes(AttributeSet attrs) 
	{
		super.readAttributes(attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.RingProgressbar);
		if (ta != null) 
		{
			holeRatio = ta.getFloat(0, holeRatio);
			
			ta.recycle();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The buffer is recreated on any size change; a zero width or height keeps the previous
		// buffer, since createBitmap would throw.
		if (w > 0 && h > 0 && (buffer == null || w != oldw || h != oldh))
		{
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if (buffer == null)
			return;
		int pl = getPaddingLeft();
		int pr = getPaddingRight();
		int pt = getPaddingTop();
		int pb = getPaddingBottom();
		int measWidth = getMeasuredWidth();
		int measHeight = getMeasuredHeight();
		int realWidth = measWidth - pl - pr;
		int realHeight = measHeight - pt - pb;
		int right = measWidth - pr;
		int bottom = measHeight - pb;
		// With reverse set and a non-square content area, the oval becomes a square centred along
		// the longer side; 300 by 200 with no padding gives pl 50 and right 250.
		if (realWidth != realHeight && reverse)
		{
			if (realWidth > realHeight)
			{
				pl = (measWidth - (bottom - pt))/2;
				right = (measWidth - (bottom - pt))/2 + (bottom - pt);
			}
			else
			{
				pt = (measHeight - (right - pl))/2;
				bottom = (measHeight - (right - pl))/2 + (right - pl);
			}
		}
		RectF oval = new RectF(pl, pt, right, bottom);
		
		Canvas bufferCanvas = new Canvas(buffer);
		
		// 1,画背景
		paint.setColor(backgroundColor);
		bufferCanvas.drawOval(oval, paint);
		
		// 2,画进度
		paint.setColor(progressColor);
		// Sweep is progress over totalProgress in degrees, so 25 of 100 gives 90; the start angle
		// is offset by strokeWidth, and the wedge is drawn through the centre.
		bufferCanvas.drawArc(oval, (float)0 + strokeWidth, (float) (progress)
                / totalProgress * 360, true, paint);
		
		// 3,
		if (holeRatio > 0)
		{
			if (clearMode == null) 
				clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			
			paint.setXfermode(clearMode);
			// Each side is inset by (1 - holeRatio) times half the size, leaving a hole holeRatio
			// times as wide: size 200 and ratio 0.6 give a 40 px inset and a 120 px hole.
			RectF oval2 = new RectF(
					pl + (1 - holeRatio)*(right - pl)/2,
					pt + (1 - holeRatio)*(bottom - pt)/2,
					right - (1 - holeRatio)*(right - pl)/2,
					bottom - (1 - holeRatio)*(bottom - pt)/2);
			bufferCanvas.drawOval(oval2, paint);
			// The xfermode is reset so the final drawBitmap blends normally instead of clearing.
			paint.setXfermode(null);
		}
		
		canvas.drawBitmap(buffer, 0, 0, paint);
	}
}
