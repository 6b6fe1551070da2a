/*
 * Shows a product's description as read-only text inside the shared product frame, and marks
 * itself not removable.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class ManuallyShowProductLayout extends BaseProductLayout {
	private TextView contentText;

	public ManuallyShowProductLayout(Context context) {
		super(context);
	}

	public ManuallyShowProductLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ManuallyShowProductLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProductContent(String content) {
		contentText.setText(content);
	}

	@Override
	protected Integer getContent() {
		return R.layout.diy_manually_show_product_layout;
	}

	@Override
	protected void initLayout(View content) {
		super.initLayout(content);
		contentText = (TextView) content.findViewById(R.id.tv_content_of_manully_show_product_layout);
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// Runs after the superclass step, so false replaces whatever that step set for
		// removability.
		setRemovable(false);
	}
}
