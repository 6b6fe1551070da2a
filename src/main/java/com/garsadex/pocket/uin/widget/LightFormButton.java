/*
 * A FormButton variant with a white background and link-colored text. Its label TextView, found in
 * its own layout, receives text through setText and is exposed through getTextView.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class LightFormButton extends FormButton {
	private TextView label;
	
	public LightFormButton(Context context) {
		super(context);
	}

	public LightFormButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LightFormButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_light_form_button;
	}

	@Override
	protected void initLayout(View layoutView) {
		super.initLayout(layoutView);
		// label stays null until this runs, which is why the setText overrides check it.
		label = (TextView) layoutView.findViewById(R.id.tv);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		// The default text color comes from the link color resource. It is set before XML
		// attributes are read, so XML can replace it.
		textColors = ColorStateList.valueOf(getResources().getColor(R.color.public_link_text_color));
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		setBackgroundColor(Color.WHITE);
	}

	@Override
	public void setText(String text) {
		// Text set before the layout is bound is silently dropped rather than kept for later.
		if (label != null)
			label.setText(text);
	}
	
	@Override
	public void setText(int resId) {
		if (label != null)
			label.setText(resId);
	}
	
	@Override
	protected TextView getTextView() {
		return label;
	}

}
