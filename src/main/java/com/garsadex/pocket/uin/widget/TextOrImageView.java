/*
 * Draws either one line of text or a drawable, centred in the view, chosen by mode: 0 for text, 1
 * for image, and nothing for any other value. XML attributes set the text, drawable, mode, text
 * colors and size, and xmlTakeEffects loads the drawable. The text color follows the view state
 * through drawableStateChanged, and the drawable is redrawn through its callback.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 
 * <p>
 * 显示可以根据要求显示文字或者图片的View
 * <ul>
 * <li>mode(要显示的模式),文字或者图片
 * <li>text(显示的文字值)
 * <li>src(显示的图片值)
 * <li>textColor(当显示的为文字时,文字的颜色)
 * <li>textSize(当显示的为文字时,文字的大小)
 * </ul>
 * 
 */

public class TextOrImageView extends DiyView {

	private int mode;// 初始模式
	private String text;// 初始文字
	private ColorStateList textColors;
	private int textColor;
	private int textSize;
	/**
	 * Null unless the attribute at index 1 is present; only then is a drawable loaded.
	 */
	private Integer drawableRes;

	private Paint paint;
	private Matrix matrix;
	private Drawable drawable;

	public TextOrImageView(Context context) {
		super(context);
	}

	public TextOrImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextOrImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextOrImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * 设置显示的文字
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
		// Only a redraw is requested, because the text is painted in onDraw.
		invalidate();
	}

	/**
	 * 设置显示文字
	 * 
	 * @param text
	 *            资源id
	 */
	public void setText(int text) {
		setText(context.getString(text));
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();

		textSize = getResources()
		                        .getDimensionPixelSize(R.dimen.text_or_image_view_default_text_size);
	}

	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);

		if (attrs != null) {
			// 获取基础xml属性
			TypedArray commonTa = context.obtainStyledAttributes(attrs,
			        Styleables.Styleable.TextOrImageView);
			if (commonTa != null) {
				// 按需装配
				text = commonTa.getString(0);
				if (commonTa.hasValue(1)) {
					drawableRes = commonTa.getResourceId(
					        1, 0);
				}

				this.mode = commonTa.getInt(2, mode);
				textColors = commonTa
				        .getColorStateList(4);
				// A plain color, or no color at all, is wrapped in a single-color list with black
				// as default, so drawableStateChanged has a list whenever attributes were given.
				if (textColors == null) {
					textColors = ColorStateList.valueOf(commonTa.getColor(
					        4, Color.BLACK));
				}
				textSize = commonTa.getDimensionPixelSize(
				        3, textSize);

				commonTa.recycle();
			}
		}
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();

		if (drawableRes != null) {
			loadDrawable();
		}
	}

	private void loadDrawable() {
		drawable = context.getResources().getDrawable(drawableRes);
		if (drawable != null) {
			// With this view as callback, the drawable's invalidations reach invalidateDrawable,
			// which redraws the view.
			drawable.setCallback(this);
		}
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		paint = new Paint();
		paint.setAntiAlias(true);
		matrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int leftPadding = getPaddingLeft();
		final int rightPadding = getPaddingRight();
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();

		// 0: 文字模式, 1: 图片模式
		if (mode == 0) {
			if (text != null) {
				paint.setTextSize(textSize);
				paint.setColor(textColor);

				int widthAvailable = width - leftPadding - rightPadding;

				float[] outputTextWidth = new float[1];
				// breakText counts the characters that fit in the width between the paddings and
				// writes their measured width into outputTextWidth; text that does not fit is cut
				// off, not wrapped.
				int breakedTextSize = paint.breakText(text, true, widthAvailable, outputTextWidth);

				float textWidth = outputTextWidth[0];
				// Example: width 200 with 10 px padding on each side leaves 180; a 100 px run
				// gives xPos 40.
				float xPos = (widthAvailable - textWidth) / 2;

				Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
				float fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
				// Centres the glyph box vertically: with ascent -20 and descent 5, fontHeight is
				// 25 and baselineOffset 7.5, so a 50 px high view puts the baseline at 32.5.
				float baselineOffset = fontHeight / 2 - fontMetricsInt.descent;
				float yPos = (float) (height / 2.0 + baselineOffset);

				canvas.drawText(text, 0, breakedTextSize, xPos, yPos, paint);
			}
		} else if (mode == 1) {
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				Rect b = drawable.getBounds();
				// The drawable keeps its intrinsic size and is moved to the centre; a 40 px wide
				// drawable in a 100 px view shifts right by 30. Integer division drops half
				// pixels.
				matrix.setTranslate((width - b.right + b.left) / 2,
				        (height - b.bottom + b.top) / 2);

				// Restoring to the recorded count keeps the translation from reaching later
				// drawing.
				int restoreCount = canvas.getSaveCount();
				canvas.save();
				canvas.concat(matrix);
				drawable.draw(canvas);
				canvas.restoreToCount(restoreCount);
			}
		}

	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mode == 0) {
			boolean viewStateChanged = false;
			int newColor;

			// textColors is null for views built in code without attributes; the color then
			// stays as it is.
			if (textColors == null) {
				return;
			}
			// The color is picked for the current drawable state, falling back to the list's
			// default; invalidate runs only when it differs from the last one.
			newColor = textColors.getColorForState(getDrawableState(),
			        textColors.getDefaultColor());
			if (newColor != textColor) {
				textColor = newColor;
				viewStateChanged = true;
			}
			if (viewStateChanged) {
				invalidate();
			}
		} else if (mode == 1) {
			// A stateful drawable is given the view's state so it can switch images, for example
			// when pressed.
			if (drawable != null && drawable.isStateful()) {
				drawable.setState(getDrawableState());
			}
		}

	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		super.invalidateDrawable(drawable);
		invalidate();
	}

}
