/*
 * A TextImageNormalForm whose left part takes all free width, by weight 1 at width 0. The right
 * part wraps its content and the center divider collapses to nothing.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 左边自由设置宽度的TextImageForm<br/>
 */
public class LeftFreeTextImageNormalForm extends TextImageNormalForm {

	public LeftFreeTextImageNormalForm(Context context) {
		super(context);
	}

	public LeftFreeTextImageNormalForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftFreeTextImageNormalForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("NewApi")
	public LeftFreeTextImageNormalForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// Runs after super.xmlTakeEffects, so these sizes override any widths set there or in XML.
		// For example, in a 300px row with a 60px-wide right part, the left gets 240px.
		setLeftWidthAndWeight(0, 1);
		setRightWidthAndWeight(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		setCenterDividerWidthAndWeight(0, 0);
	}

}
