/*
 * Shows a list of title/value rows, each one an OrderItemView appended to the container that
 * initLayout finds. Dimension values are read from resources on the first addItem call and cached
 * in the Integer fields, where null means not yet read.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

public class OrderDetailsView extends DiyWidget {

	private Integer defaultGap;
	private TextView titleView;
	private LinearLayout itemsLayout;
	private Integer itemNameWidth;
	private Integer itemMargin;

	public OrderDetailsView(Context context) {
		super(context);
	}

	public OrderDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayout() {
		return R.layout.widget_order_details;
	}

	@Override
	protected void initLayout(View view) {
		super.initLayout(view);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		itemsLayout = (LinearLayout) view.findViewById(R.id.ll_order_details);
	}

	/**
	 * Rows are appended in call order and are never removed here; itemsLayout must already have
	 * been set by initLayout before this runs.
	 */
	public void addItem(String title, String value) {
		OrderItemView item = new OrderItemView(context);
		if (itemNameWidth == null) {
			itemNameWidth = getResources().getDimensionPixelSize(R.dimen.store_order_item_name_width);
		}
		item.setTitle(title);
		item.setValue(value);
		if (defaultGap == null) {
			defaultGap = getResources().getDimensionPixelSize(R.dimen.b2b_gap_default);
		}
		if (itemMargin == null) {
			itemMargin = getResources().getDimensionPixelSize(R.dimen.store_order_item_margin);
		}
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row is full width with a fitted
		// height; every row, the first included, gets the itemMargin top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.topMargin = itemMargin;
		itemsLayout.addView(item, params);
	}
}
