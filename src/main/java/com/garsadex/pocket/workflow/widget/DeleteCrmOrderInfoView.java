/*
 * Order card variant for a void request: after the parent's view setup it shows the title row with
 * a fixed caption, and setData simply defers to the parent.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garsadex.pocket.workflow.entity.CrmOrderInfo;

public class DeleteCrmOrderInfoView extends CrmOrderInfoView{

	public DeleteCrmOrderInfoView(Context context) {
		super(context);
	}

	public DeleteCrmOrderInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteCrmOrderInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initView() {
		super.initView();
		setShowTitle(VISIBLE);
		setTitleText("申请作废的订单");
	}
	
	@Override
	public void setData(CrmOrderInfo info) {
		super.setData(info);
		
	}
}
