/*
 * A TextImageNormalForm whose left part wraps its content, with a divider gap taken from a
 * dimension resource. The right part fills what remains. This is the same arrangement as
 * NormalForm.applyDefaultLayout.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garsadex.procuratorate.R;

/**
 * 左边wrap_content的TextImageForm<br/>
 */
public class LeftWrapContentTextImageNormalForm extends TextImageNormalForm {

	public LeftWrapContentTextImageNormalForm(Context context) {
		super(context);
	}

	public LeftWrapContentTextImageNormalForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftWrapContentTextImageNormalForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("NewApi")
	public LeftWrapContentTextImageNormalForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// The divider width is read in pixels from the form margin dimension, so it scales with
		// screen density.
		int dimen = getResources().getDimensionPixelSize(R.dimen.public_form_margin_new);
		setLeftWidthAndWeight(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		// The right part is MATCH_PARENT with weight 0. It takes the room left after the left part
		// and the divider.
		setRightWidthAndWeight(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		setCenterDividerWidthAndWeight(dimen, 0);
	}

}
