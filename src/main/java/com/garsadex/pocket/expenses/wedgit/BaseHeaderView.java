package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A vertical list header. Every constructor calls init(), where subclasses add their rows; the
 * inflater is ready by then.
 */
public class BaseHeaderView extends LinearLayout {
	protected LayoutInflater inflater;

	public BaseHeaderView(Context context) {
		super(context);
		init();
	}

	public BaseHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		inflater = LayoutInflater.from(getContext());
		setOrientation(VERTICAL);
	}
}
