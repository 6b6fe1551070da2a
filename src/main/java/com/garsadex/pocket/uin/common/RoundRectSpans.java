/*
 * Draws a text label on a rounded-rectangle background into a bitmap and wraps it as an ImageSpan
 * for inline use in text. The create methods only choose arguments. createColoredSpan and
 * createDefaultSpan take sizes and background from resources, and the default-radius path uses
 * half the height for both radii, which gives fully rounded ends. All of them end in
 * renderRoundRectBitmap.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ImageSpan;

import com.garsadex.procuratorate.R;

import java.util.Arrays;

public class RoundRectSpans {

	public static ImageSpan createRoundRectSpanDefaultRadius(Context context, String text, int textSize, int[] textColors,
			int[] colorPositions, int bgColor, int height, int widthPadding, int marginLeftRight) {
		Bitmap bitmap = renderRoundRectBitmap(context, text, textSize, textColors, colorPositions, bgColor, height,
				widthPadding, marginLeftRight, height / 2, height / 2);
		return new ImageSpan(context, bitmap);
	}

	/**
	 * 创建圆角矩形文本。
	 * 
	 * @param height
	 *            高
	 * @param widthPadding
	 *            文字左右两侧的内边距
	 * @param marginLR
	 *            图片的横向边距
	 * @param radiusX
	 *            圆角矩形半径
	 * @param radiusY
	 *            圆角矩形半径
	 */
	public static ImageSpan createRoundRectSpan(Context context, String text, int textSize, int[] textColors,
			int[] colorPositions, int bgColor, int height, int widthPadding, int marginLR, int radiusX, int radiusY) {
		Bitmap bitmap = renderRoundRectBitmap(context, text, textSize, textColors, colorPositions, bgColor, height,
				widthPadding, marginLR, radiusX, radiusY);
		return new ImageSpan(context, bitmap);
	}

	public static ImageSpan createColoredSpan(Context context, String text, int colorText) {
		return createDefaultSpan(context, text, new int[] { colorText }, null);
	}

	/**
	 * 以默认风格创建
	 */
	public static ImageSpan createDefaultSpan(Context context, String text, int[] textColors, int[] colorPositions) {
		int bg = context.getResources().getColor(R.color.round_rect_span_bg);
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_txt_size);
		int height = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_height);
		int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_padding_left_right);
		int LR = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_margin_left_right);
		return createRoundRectSpanDefaultRadius(context, text, textSize, textColors, colorPositions, bg, height,
				paddingLeftRight, LR);
	}

	public static Bitmap renderRoundRectBitmap(Context context, String text, int textSize, int[] textColors,
			int[] colorPositions, int bgColor, int height, int textPaddingLR, int marginLR, int radiusX, int radiusY) {
		Bitmap res = null;
		if (text != null) {

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			// Bitmap width is both margins plus the text width padded on each side; with marginLR
			// 4, padding 6 and text 50 px wide, that is 8 + 62 = 70 px. The rectangle covers only
			// the inner 62 px, which leaves the margins transparent.
			int txtWidthAfterPadding = textPaddingLR * 2 + (int) paint.measureText(text);

			res = Bitmap.createBitmap(marginLR * 2 + txtWidthAfterPadding, // 总宽
					height, // 总高
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(res);
			paint.setColor(bgColor);
			// 透明背景
			canvas.drawColor(0x00FFFFFF);
			// 注意RectF的参数是right和bottom，不是width。
			canvas.drawRoundRect(new RectF(marginLR, 0, txtWidthAfterPadding + marginLR, height), radiusX, radiusY, paint);

			if (textColors == null || textColors.length == 0) {
				textColors = new int[] { Color.BLACK };
			}

			// colorPositions holds exclusive end indices of successive color runs. If it is
			// missing, one run covers the whole text; if the last end falls short, text.length is
			// appended. Positions must not decrease or exceed the text length.
			if (colorPositions == null || colorPositions.length == 0) {
				colorPositions = new int[1];
				colorPositions[0] = text.length();
			} else if (colorPositions[colorPositions.length - 1] < text.length()) {
				colorPositions = Arrays.copyOf(colorPositions, colorPositions.length + 1);
				colorPositions[colorPositions.length - 1] = text.length();
			}

			int lastPos = 0;
			int textColor = Color.BLACK;
			int left = marginLR + textPaddingLR;
			// Run j uses textColors[j], or the last color used when there are fewer colors than
			// runs. For text 'ABCDE', positions {2} and colors {c0, c1}, positions become {2, 5},
			// so chars 0-1 draw in c0 and chars 2-4 in c1. A run that ends where the previous one
			// did is skipped, along with its color.
			for (int j = 0; j < colorPositions.length; j++) {
				if (colorPositions[j] == lastPos)
					continue;

				if (j < textColors.length) {
					textColor = textColors[j];
				}
				paint.setColor(textColor);

				Rect boundingBox = new Rect();
				paint.getTextBounds(text, 0, 1, boundingBox);
				// Height comes from the first character's bounds, and the baseline centres that
				// height; height 40 and charHeight 20 give baseline 30.
				int charHeight = boundingBox.bottom - boundingBox.top;

				// 注意让文字居中。
				canvas.drawText(text, lastPos, colorPositions[j], left, charHeight + (height - charHeight) / 2, paint);

				// Advancing by the measured run width keeps the runs contiguous.
				left += paint.measureText(text, lastPos, colorPositions[j]);
				lastPos = colorPositions[j];
			}

		}
		return res;
	}
}
