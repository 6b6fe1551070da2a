/*
 * Normal form whose right side shows an image through an ImageValuePart, while its string value is
 * kept in a field and never displayed. The part is created in onPreInit and bound to the inflated
 * right layout. The image comes either from a resource id or from an ImageWorker load by key.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;
import com.garsadex.pocket.uin.widget.forms.parts.ImageValuePart;
import com.garsadex.procuratorate.R;

public class ImageImageNormalForm extends NormalForm {

	private ImageValuePart helper;

	/**
	 * Held only in memory and set through setValue; null stands for no value.
	 */
	private String value;

	public ImageImageNormalForm(Context ctx) {
		super(ctx);
	}

	public ImageImageNormalForm(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public ImageImageNormalForm(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	public ImageImageNormalForm(Context ctx, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(ctx, attrs, defStyle, defStyleRes);
	}

	// ================核心调用====================//

	@Override
	protected void onPreInit() {
		super.onPreInit();
		helper = new ImageValuePart(context);
	}

	@Override
	public String getValue() {
		// A null value reads as an empty string, so getValueTrim and callers using equals never
		// receive null.
		return value != null ? value : "";
	}

	@Override
	@Getter(1)
	public String getValueTrim() {
		return getValue().trim();
	}

	@Override
	@Setter(2)
	public void setValue(String value) {
		this.value = value;
	}

	// 重写右半部
	@Override
	protected Integer makeRightLayout() {
		return R.layout.view_right_of_image_image_normal_form;
	}

	// 右半部加载完成
	@Override
	protected void onRightLayoutAttach(View rightPart) {
		// Binds the part to the inflated right layout; setValueImage and loadImage then act on
		// these views.
		helper.bindViews(rightPart);
	}

	// ============外部调用===================

	/**
	 * 设置图片源
	 */
	@SuppressWarnings("unused")
	public void setValueImage(int resId) {
		helper.setImageResource(resId);
	}

	/**
	 * 异步加载图片。
	 * 
	 * @param worker
	 *            图片加载器
	 * @param keyInWorker
	 *            图片key
	 */
	public void loadImage(ImageWorker worker, String keyInWorker) {
		helper.loadImage(worker, keyInWorker);
	}

}
