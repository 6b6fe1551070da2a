/*
 * The form's fields live wholly in the layout returned by getLayout. The four constructors only
 * pass their arguments to DiyWidget and match the standard view constructor forms, so the widget
 * can be built from code or inflated from XML.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

/**
 * 增值税专用发票的表单（公司名称、纳税人识别号、注册地址和电话、开户行和账号）
 */
public class AddedValueInvoiceLayout extends DiyWidget {

	public AddedValueInvoiceLayout(Context context) {
		super(context);
	}

	public AddedValueInvoiceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddedValueInvoiceLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AddedValueInvoiceLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_added_value_invoice;
	}

}
