/*
 * Ties a TextView's text size to a ShapeView's width. The constructor registers for the shape's
 * size callback, and each callback sets the size in pixels to 0.24 × width, e.g. 200 px gives 48
 * px.
 */
package com.garsadex.pocket.planwork.widget;

import android.util.TypedValue;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.shape.ShapeView;

public class ShapeTextSizeAdjuster implements ShapeView.OnSizeConfirmedListener {

	private ShapeView shapeView;
	private TextView textView;
	private float lastTextSize;

	public ShapeTextSizeAdjuster(ShapeView shapeView, TextView textView) {
		this.shapeView = shapeView;
		this.textView = textView;
		lastTextSize = textView.getTextSize();
		shapeView.setOnSizeConfirmedListener(this);
	}

	@Override
	public void onSizeConfirmed(int width, int height) {
		float newTextSize = width * 0.24f;
		// Skips repeat callbacks that would give the same size.
		if (newTextSize != lastTextSize) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
			lastTextSize = newTextSize;
		}
	}

}
