/*
 * Reads a corner radius dimension from the RoundedRectViewGroup styled attributes into the public
 * cornerRadius field, which stays 0 until readAttributes runs.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garsadex.pocket.Styleables;

public class RoundedCornerHelper {
	private Context context;
	public float cornerRadius;

	public RoundedCornerHelper(Context context) {
		this.context = context;
	}

	public void readAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.RoundedRectViewGroup);
		if (a != null) {
			// Attribute index 0 defaults to 0, and the TypedArray is recycled once the value is
			// read.
			cornerRadius = a.getDimension(0, 0.0f);
			a.recycle();
		}
	}
}
