/*
 * Supplies DiyWidget with the normal-invoice layout resource and adds no behaviour of its own.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

public class NormalInvoiceLayout extends DiyWidget {

	public NormalInvoiceLayout(Context context) {
		super(context);
	}

	public NormalInvoiceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormalInvoiceLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NormalInvoiceLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The resource id returned here is the only thing that sets this widget apart from its base
	 * class.
	 */
	@Override
	protected int getLayout() {
		return R.layout.view_normal_invoice;
	}

}
