/*
 * View that holds the settings of a circular progress bar: total, current progress, background and
 * progress colours, stroke width and a reverse flag. Values start from setDefaults and are then
 * overridden by any XML attributes. Subclasses can hook in through setDefaults, readAttributes and
 * afterInit, which init calls in that order. The setters here only store a value and call
 * invalidate to request a redraw.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.Styleables;

public class CircleProgressbar extends View {
	protected Context context;
	/** 进度总量*/
	protected int totalProgress;
	/** 当前进度*/
	protected int progress;
	/** 背景色*/
	protected int backgroundColor;
	/** 进度条颜色*/
	protected int progressColor;
	/** 进度条宽度*/
	protected float strokeWidth;
	/** 是否反向*/
	protected boolean reverse;

	/**
	 * Every constructor checks and sets this guard before calling init, so init runs at most once
	 * per instance.
	 */
	private boolean initialized;

	public CircleProgressbar(Context context) {
		super(context);
		if (!initialized) {
			initialized = true;
			init(context, null);
		}
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	public CircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}

	/**
	 * Defaults are set first so the XML values can override them, and each typed-array getter
	 * falls back to the default when its attribute is absent. afterInit runs last and sees the
	 * final values.
	 */
	protected void init(Context context, AttributeSet attrs) {
		this.context = context;
		setDefaults();
		if (attrs != null) {
			readAttributes(attrs);
		}
		afterInit();
	}

	protected void afterInit() {

	}

	/**
	 * strokeWidth and reverse are not set here, so they stay 0 and false unless the XML supplies
	 * them. Both colours are fully opaque ARGB values.
	 */
	protected void setDefaults() {
		totalProgress = 100;
		backgroundColor = 0xFF999999;
		progressColor = 0xFFFF6000;
	}

	protected void readAttributes(AttributeSet attrs) {
		// Indices 0 to 4 are read in this order: total, background colour, progress colour, stroke
		// width and reverse. The array is recycled afterwards and must not be used again.
		TypedArray array = context.obtainStyledAttributes(attrs, Styleables.Styleable.CircleProgressbar);
		if (array != null) {
			totalProgress = array.getInt(0, totalProgress);
			backgroundColor = array.getColor(1, backgroundColor);
			progressColor = array.getColor(2, progressColor);
			strokeWidth = array.getFloat(3, strokeWidth);
			reverse = array.getBoolean(4, reverse);
			array.recycle();
		}
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
		invalidate();
	}

	/**
	 * No clamping is done, so values outside 0..totalProgress are stored as given.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return this.progress;
	}
}
