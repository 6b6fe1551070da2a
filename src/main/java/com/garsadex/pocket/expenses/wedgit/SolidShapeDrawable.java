package com.garsadex.pocket.expenses.wedgit;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A filled circle in one colour, the background of expense type icons.
 */
public class SolidShapeDrawable {

	public static class Builder {
		private int color = Color.TRANSPARENT;

		/** Colour string as Color.parseColor reads it, e.g. "#ff4000". */
		public Builder setColor(String color) {
			this.color = Color.parseColor(color);
			return this;
		}

		public Drawable build() {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(color);
			return drawable;
		}
	}
}
