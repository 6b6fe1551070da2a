/*
 * Draws a number in large text centred in the view, with a smaller unit label after it on the same
 * baseline, over whatever the image view draws. The number's text size shrinks one pixel at a time
 * until its width fits a quarter of the screen width. setDrawText reruns that fit before
 * redrawing.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * a view that shrinks the text size of the drawn text to fit the available width
 * 
 */
public class PaintTextView extends ImageView {
	private String drawText = "0";

	private TextPaint textPaint;
	private TextPaint unitPaint;
	private String unitText;
	// the width of the draw text can't be bigger than this value
	private int maxTextWidth;
	private int unitSpacing;

	private Paint borderPaint;

	private Rect textBounds = new Rect();

	public PaintTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	private void initPaints() {
		borderPaint = new Paint();
		borderPaint.setColor(Color.parseColor("#fb4f19"));
		borderPaint.setStyle(Paint.Style.STROKE);
		// A quarter of the screen width in pixels, e.g. 270 on a 1080-pixel-wide display.
		maxTextWidth = getResources().getDisplayMetrics().widthPixels / 4;
		unitSpacing = DensityUtils.dpToPx(getResources(), 22);

		// text paint
		textPaint = new TextPaint();
		textPaint.setColor(Color.parseColor("#fb4f19"));
		textPaint.setTextSize(DensityUtils.dpToPx(getResources(), 60));
		textPaint.setAntiAlias(true);

		// unit paint
		unitPaint = new TextPaint();
		unitPaint.setColor(Color.parseColor("#fb4f19"));
		unitPaint.setTextSize(DensityUtils.dpToPx(getResources(), 14));
		unitPaint.setAntiAlias(true);
		unitText = getResources().getString(R.string.yuan);

		fitTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int baseX = 0;
		int baseY = 0;

		// Horizontal centring uses the number's width alone, so the unit extends to the right of
		// the centred number.
		int textWidth = (int) textPaint.measureText(drawText);
		// text paint
		baseX = getWidth() / 2 - textWidth / 2;
		// Vertical centring uses the height of the first character's bounds, measured in
		// fitTextSize.
		baseY = calcBaseline(getHeight() / 2 - (textBounds.bottom - textBounds.top) / 2, getHeight() / 2
				+ (textBounds.bottom - textBounds.top) / 2, textPaint.getFontMetricsInt());

		canvas.drawText(drawText, baseX, baseY, textPaint);

		canvas.drawText(unitText, textWidth + baseX, baseY, unitPaint);
	}

	/**
	 * set the text to draw.
	 */
	public void setDrawText(String value) {
		this.drawText = value;

		fitTextSize();
		invalidate();
	}

	public int calcBaseline(int top, int bottom, Paint.FontMetricsInt metro) {
		// Centres the font's line box, from metro.top to metro.bottom, between top and bottom and
		// returns its baseline. With top 40, bottom 80, metro.top -50 and metro.bottom 12 this
		// gives (40 - 62) / 2 + 40 + 50 = 79.
		return (bottom - top - metro.bottom + metro.top) / 2 + top - metro.top;
	}

	public void fitTextSize() {
		float textSize = textPaint.getTextSize();
		float textWidth = textPaint.measureText(drawText);

		// The size is only lowered here, so a shorter text set later keeps the reduced size.
		while (textWidth > maxTextWidth) {
			textSize -= 1;
			textPaint.setTextSize(textSize);

			textWidth = textPaint.measureText(drawText);
		}

		textPaint.getTextBounds(drawText, 0, 1, textBounds);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
