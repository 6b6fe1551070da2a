/*
 * Drives a dark-themed pull-to-refresh header whose icon turns and grows with the pull, then spins
 * while refreshing. createLoadingView inflates the header and keeps the container and icon views.
 * onPull maps the pull distance past a preparation dead zone to a rotation and scale, applied
 * through ImageView3In1Helper. onRefreshing starts an endless 720-degree RotateAnimation, and both
 * onReset and onRefreshing clear it through resetRotation. height and factor are shared by
 * onSizeChanged and onPull, and height starts at 100 until a real size is known.
 */
package com.jalnenix.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnenix.pullrefresh.R;

public class DarkRotateLoadingLayout extends LoadingLayout {
	final Interpolator ANIMATION_INTERPOLATOR;
	static final int ROTATION_ANIMATION_DURATION = 1200;
	/**
	 * Pull distance in pixels, read from a dimension resource, below which the icon stays hidden
	 * at zero scale.
	 */
	private int preparation;
	/**
	 * Ratio height / (height - preparation); it stretches the range past the dead zone so that
	 * scale reaches 1 at a pull equal to height. It is left unchanged when height equals
	 * preparation, so it stays 0 if that happens before any other value is set.
	 */
	private float factor;
	private int height;
	private Animation mRotateAnimation;
	private ImageView ivContnt;
	private ImageView3In1Helper rotationHelper;
	private FrameLayout flContainer;

	public DarkRotateLoadingLayout(Context context) {
		super(context);
		this.ANIMATION_INTERPOLATOR = new LinearInterpolator();
		// Provisional height used to compute factor until onSizeChanged supplies the real one.
		this.height = 100;

		init();
	}

	public DarkRotateLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ANIMATION_INTERPOLATOR = new LinearInterpolator();
		this.height = 100;

		init();
	}

	public DarkRotateLoadingLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.ANIMATION_INTERPOLATOR = new LinearInterpolator();
		this.height = 100;

		init();
	}

	private void init() {
		this.preparation = getResources()
				.getDimensionPixelSize(R.dimen.dark_pull_preparation);

		// Guards the division in factor against a zero denominator.
		if (this.height != this.preparation) {
			this.factor = ((float) this.height / (this.height - this.preparation));
		}
		// Spins from 0 to 720 degrees about the view's centre: type 1 is
		// Animation.RELATIVE_TO_SELF, so 0.5 means half the view's width and height.
		this.mRotateAnimation = new RotateAnimation(0.0F, 720.0F, 1,
				0.5F, 1, 0.5F);
		this.mRotateAnimation.setFillAfter(true);
		this.mRotateAnimation.setInterpolator(this.ANIMATION_INTERPOLATOR);
		this.mRotateAnimation.setDuration(1200L);
		// -1 is Animation.INFINITE and mode 1 is Animation.RESTART, so the icon keeps spinning
		// until clearAnimation in resetRotation.
		this.mRotateAnimation.setRepeatCount(-1);
		this.mRotateAnimation.setRepeatMode(1);
	}

	public int getContentSize() {
		View container = this.flContainer;
		if (container != null) {
			return container.getHeight();
		}

		// Before createLoadingView has set flContainer, this falls back to 60 dp in pixels; at
		// density 2.0 that is 120.
		float density = getResources().getDisplayMetrics().density;

		return (int) (density * 60.0F);
	}

	protected View createLoadingView(Context context, AttributeSet attrs) {
		// Inflated with a null root, so the XML root's layout attributes are not applied at this
		// point.
		View view = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header_for_dark, null);
		this.flContainer = ((FrameLayout) view
				.findViewById(R.id.fl_loading_container));
		this.ivContnt = ((ImageView) view
				.findViewById(R.id.iv_loading_for_pull_refresh));

		return view;
	}

	public void onPull(int scrollY) {
		// Created on the first pull, after createLoadingView has assigned ivContnt.
		if (this.rotationHelper == null) {
			this.rotationHelper = new ImageView3In1Helper(this.ivContnt);
		}

		// Pulls in either direction are handled alike; only the sign of scrollY picks the rotation
		// direction below.
		int distance = Math.abs(scrollY);

		if (distance < this.preparation) {
			// Inside the dead zone the icon gets zero rotation, zero scale and zero alpha, so it
			// is invisible.
			this.rotationHelper.set(0.0F, 0.0F, 0.0F);
		} else {
			// height is refreshed from the measured height, but factor still comes from init or
			// the last onSizeChanged.
			this.height = getMeasuredHeight();

			// Clamping keeps scale at most 1.
			if (distance > this.height) {
				distance = this.height;
			}

			// With height 100, preparation 20 and a pull of 100: pulledFraction is 0.8 and scale is
			// 1.0. pulledDegrees is 576, so rotation is 720 degrees. height/2 is integer division.
			float pulledFraction = (float) (distance - this.preparation) / this.height;
			float pulledDegrees = (float) (distance - this.preparation) / (this.height / 2) * 360.0F;
			// Another trace with the same sizes: a pull of 60 gives pulledFraction 0.4, scale 0.5,
			// pulledDegrees 288 and rotation 360.
			float scale = pulledFraction * this.factor;
			float rotation = pulledDegrees * this.factor;

			// Zero or negative scrollY turns the icon counter-clockwise.
			if (scrollY <= 0) {
				rotation = -rotation;
			}

			// scale is passed as both the scale and the alpha, so the icon fades in as it grows.
			this.rotationHelper.set(rotation, scale, scale);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.height = h;

		// Keeps factor in step with the new height, with the same zero-denominator guard as init.
		if (this.height != this.preparation)
			this.factor = ((float) this.height / (this.height - this.preparation));
	}

	protected void onReset() {
		resetRotation();
	}

	/**
	 * Does nothing, so the icon keeps the last transform set by onPull.
	 */
	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
		// Clearing the view rotation first makes the spin start from upright, not on top of the
		// angle left by onPull.
		resetRotation();
		this.ivContnt.startAnimation(this.mRotateAnimation);
	}

	/**
	 * Only undoes rotation; scale and alpha from onPull are left as they are. Below Honeycomb
	 * there is no view rotation to reset.
	 */
	private void resetRotation() {
		this.ivContnt.clearAnimation();
		if (APIUtils.hasHoneycomb())
			this.ivContnt.setRotation(0.0F);
	}
}
