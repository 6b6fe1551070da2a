package com.garsadex.pocket.expenses.wedgit;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The ring drawn around the selected colour swatch: a circle outline in the swatch's colour with a
 * transparent inside.
 */
public class SelectionDrawable {

	private static final int RING_WIDTH = 4;

	public static class Builder {
		private int color = Color.TRANSPARENT;

		public Builder setColor(String color) {
			this.color = Color.parseColor(color);
			return this;
		}

		public Drawable build() {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(Color.TRANSPARENT);
			drawable.setStroke(RING_WIDTH, color);
			return drawable;
		}
	}
}
