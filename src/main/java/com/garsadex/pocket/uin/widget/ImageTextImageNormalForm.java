/*
 * Normal form whose right side is an image-text-image group handled by an ImageTextGroupPart, with
 * the middle text serving as the form's value. The part is created in onPreInit, bound to the
 * right layout on attach, given default resources and Form styleable attributes, and refreshed
 * once those are final. getValue, getValueTrim and setValue all read or write the middle part's
 * text, so they need helper to have been created by onPreInit.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.forms.parts.ImageTextGroupPart;
import com.garsadex.procuratorate.R;

public class ImageTextImageNormalForm extends NormalForm {

	private ImageTextGroupPart helper;

	public ImageTextImageNormalForm(Context context) {
		super(context);
	}

	public ImageTextImageNormalForm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageTextImageNormalForm(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageTextImageNormalForm(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * Exposes the part so callers can reach the individual image and text pieces directly.
	 */
	public ImageTextGroupPart getHelper() {
		return helper;
	}

	// ==========核心调用======================//

	@Override
	public String getValue() {
		// The value is not stored in the form itself: it is whatever text the middle part
		// currently holds.
		return getHelper().getMiddlePart().getText();
	}

	@Override
	public String getValueTrim() {
		return getHelper().getMiddlePart().getText().trim();
	}

	@Override
	public void setValue(String value) {
		getHelper().getMiddlePart().setText(value);
	}

	@Override
	protected void onPreInit() {
		super.onPreInit();
		helper = new ImageTextGroupPart(context);
	}

	// 右半部
	@Override
	protected Integer makeRightLayout() {
		return R.layout.view_image_text_image_normal_form;
	}

	// 右半部加载完成
	@Override
	protected void onRightLayoutAttach(View rightPart) {
		helper.bindViews(rightPart);
	}

	// 准备默认属性
	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		final Resources res = getResources();
		helper.applyResources(res);
	}

	// 提取xml
	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
			if (a != null) {
				helper.applyAttributes(a, Styleables.Styleable.Form);
				// Recycled right after the part reads it; the part must not hold on to the array.
				a.recycle();
			}
		}
	}

	// xml生效
	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// 把xml解析的属性赋给视图
		helper.refresh();
	}

}
