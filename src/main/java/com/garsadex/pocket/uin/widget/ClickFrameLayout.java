/*
 * FrameLayout that turns a click on itself into a click on its first child, followed by the
 * listener given to setOnClickListener. The platform listener is installed during construction.
 * setOnClickListener is overridden to only store the outside listener, so callers cannot replace
 * this forwarding.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ClickFrameLayout extends FrameLayout {
	private OnClickListener clickListener;
	/**
	 * Checked before installing the internal click handler in the constructors.
	 */
	private boolean initialized;

	public ClickFrameLayout(@NonNull Context context) {
		super(context);
		if (!initialized) {
			initialized = true;
			initClickHandler(context);
		}
	}

	public ClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			initialized = true;
			initClickHandler(context);
		}
	}

	public ClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!initialized) {
			initialized = true;
			initClickHandler(context);
		}
	}

	@TargetApi(21)
	public ClickFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		if (!initialized) {
			initClickHandler(context);
		}
	}

	private void initClickHandler(Context context) {
		// super is called because the overridden setOnClickListener would only store the listener.
		// The child's performClick runs first, then the stored listener, which receives this
		// layout as v.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getChildCount() > 0) {
					getChildAt(0).performClick();
				}
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		clickListener = l;
	}
}
