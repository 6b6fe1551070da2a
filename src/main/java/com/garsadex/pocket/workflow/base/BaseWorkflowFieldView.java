/*
 * Base for workflow form field widgets: the constructor inflates the subclass layout into this
 * linear layout, then lets the subclass bind its child views and read XML attributes. The
 * lifecycle hooks named on-something are empty here, so subclasses override only the ones they
 * need.
 */
package com.garsadex.pocket.workflow.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseWorkflowFieldView extends LinearLayout {
	protected LayoutInflater inflater;
	protected TextView descView;
	protected View contentView;

	public BaseWorkflowFieldView(Context context,
			AttributeSet attrs) {
		super(context, attrs);

		// Inflation runs before initViews so that subclass lookups inside contentView find its
		// children. Attributes are parsed last, and parsing is skipped for views built in code
		// without attrs.
		inflateContent();
		initViews();

		if (attrs != null) {
			parseAttributes(attrs);
		}
	}

	protected void inflateContent() {
		inflater = LayoutInflater.from(getContext());
		contentView = inflater.inflate(getContentView(), null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(contentView, params);
	}

	protected abstract void parseAttributes(AttributeSet attrs);

	protected abstract void initViews();

	protected abstract int getContentView();

	public void onShow() {
	}

	public void onHide() {
	}

	public void onReset() {
	}

	public void onSave() {
	}

	public void onLoad() {
	}

	public void onValidate() {
	}
	
	/**
	 * descView is not assigned in this class, so this call does nothing until a subclass sets it.
	 */
	public void setDescVisibility(int visibility) {
		if (descView != null) {
			descView.setVisibility(visibility);
		}
	}
}
