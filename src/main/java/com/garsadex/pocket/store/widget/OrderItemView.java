/*
 * Displays one title and one value in two text views found in initLayout; OrderDetailsView stacks
 * these as its rows.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

public class OrderItemView extends DiyWidget {

	private TextView titleView;
	private TextView contentView;

	public OrderItemView(Context context) {
		super(context);
	}

	public OrderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initLayout(View view) {
		super.initLayout(view);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		contentView = (TextView) view.findViewById(R.id.tv_content);
	}

	@Override
	protected int getLayout() {
		return R.layout.widget_order_item;
	}

	/**
	 * Both setters do nothing when their text view was not found, so text set before initLayout
	 * runs, or with a layout lacking the id, is dropped rather than stored.
	 */
	public void setTitle(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public void setValue(String text) {
		if (contentView != null) {
			contentView.setText(text);
		}
	}

}
