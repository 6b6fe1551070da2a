/*
 * A FormButton variant that inflates its own layout holding one TextView, routes both setText
 * overloads and getTextView to that view, and defaults the text color to a fixed gray.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 附着的form button
 */
public class AttachedFormButton extends FormButton {
	/**
	 * 文本view
	 */
	private TextView textView;

	public AttachedFormButton(Context c) {
		super(c);
	}

	public AttachedFormButton(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public AttachedFormButton(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}

	public AttachedFormButton(Context c, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(c, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		// Runs after the parent's defaults, so this gray replaces whatever textColors the parent
		// assigned.
		textColors = ColorStateList.valueOf(Color.parseColor("#777777"));
	}

	@Override
	public void setText(String text) {
		// The null check lets setText be called before initLayout has bound textView; such text is
		// dropped, not stored for later.
		if (textView != null)
			textView.setText(text);
	}

	@Override
	public void setText(int resId) {
		if (textView != null)
			textView.setText(resId);
	}

	@Override
	protected TextView getTextView() {
		return textView;
	}

	@Override
	protected int getLayout() {
		return R.layout.view_attached_form_button;
	}

	@Override
	protected void initLayout(View root) {
		super.initLayout(root);
		textView = (TextView) root.findViewById(R.id.tv);
	}
}
