/*
 * Draws a filled circle with white text centred on it, for use as a placeholder image. The default
 * center and radius of 30 give a 60-pixel circle at the top-left, with "#" as the text.
 */
package com.garsadex.pocket.bitmapfun;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class PlaceholderDrawable extends Drawable{
	private final float DEFAULT_SIZE = 30.0f;
	private Paint circlePaint;
	private float centerX;
	private float centerY;
	private float radius;
	private String text;
	private Paint textPaint;
	
	public PlaceholderDrawable(){
		circlePaint = new Paint();
		circlePaint.setColor(0XFFB9B9C8);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
		
		
		text = "#";
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		
		centerX = DEFAULT_SIZE;
		centerY = DEFAULT_SIZE;
		radius = DEFAULT_SIZE;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, circlePaint);
		 //note that the y origin is at the baseline, not top
		float xText = centerX;
		// ascent is negative and descent is positive, so subtracting half their sum moves the
		// baseline down until the glyphs are centred on centerY.
		int yText = (int) (centerY - ((textPaint.descent() + textPaint.ascent()) / 2));
		canvas.drawText(text, xText, yText, textPaint);
	}

	@Override
	public int getOpacity() {
		// 0 is the value of PixelFormat.UNKNOWN.
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	public void setCenter(float x,float y){
		centerX = x;
		centerY = y;
		// Text size tracks x rather than the radius: x = 30 gives 2*30*0.34 = 20.4.
		textPaint.setTextSize(2 * x * 0.34f);
	}
	
	public void setRadius(float r){
		radius = r;
	}
	
	public void setText(String s){
		this.text = s;
	}
}
