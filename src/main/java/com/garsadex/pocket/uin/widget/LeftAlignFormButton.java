/*
 * A FormButton variant with its own layout whose label is the TextView used for the button text.
 * It defaults to a fixed orange-red text color and, when the inherited useDefaultBg flag is set, a
 * white selector background.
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
 * 靠左的按钮
 */
public class LeftAlignFormButton extends FormButton {
	private TextView label;

	public LeftAlignFormButton(Context context) {
		super(context);
	}

	public LeftAlignFormButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftAlignFormButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected TextView getTextView() {
		// label is null until initLayout has found it in the inflated layout.
		return label;
	}

	@Override
	protected int getLayout() {
		return R.layout.view_left_align_form_button;
	}

	@Override
	protected void initLayout(View layoutView) {
		super.initLayout(layoutView);
		label = (TextView) layoutView.findViewById(R.id.tv_in_left_align_form_button);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		// Runs before XML attributes are read, so a text color given in XML can still replace this
		// default.
		textColors = ColorStateList.valueOf(Color.parseColor("#ff4000"));
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		//背景
		if (useDefaultBg) {
			setBackgroundResource(R.drawable.selector_btn_white);
		}
	}
}
