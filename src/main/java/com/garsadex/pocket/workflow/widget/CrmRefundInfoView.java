/*
 * Fills the refund variant of the backpay card. setData writes label-value pairs into row views
 * this class does not declare, so it relies on the parent having inflated and bound them. For a
 * non-null record the money, date, method and person rows are always written. The reason row is
 * filled only when it is non-empty. The order rows and the bubble's click handler are set only
 * when an order is attached, and tapping the bubble opens that order's detail screen by its id.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.CrmOrderLauncher.CrmOrderLaunchParams;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.procuratorate.R;

public class CrmRefundInfoView extends CrmBackpayInfoView {
	
	public CrmRefundInfoView(Context context) {
		super(context);
	}
	
	public CrmRefundInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrmRefundInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A null record returns at once, leaving whatever the rows showed before.
	 */
	public void setData(final CrmRefundInfo info) {
		if(info == null) return;
		setLabelValueText(moneyText, getStringById(R.string.refund_money) + ": ", formatAmount(info.backpayAmount));
		setLabelValueText(backpayTimeText, getStringById(R.string.crm_refund_date) + ": ", formatDateOnly(info.backpayDate));
		setLabelValueText(payWayText, getStringById(R.string.crm_refund_method) + ": ", info.getPayType());
		String personName = getContactName(info.contact, info.ownerName);
		setLabelValueText(ownerText, getStringById(R.string.crm_refund_person) + ": ", personName);
        // The normalized reason is written back into the record, so the caller's object changes
        // and the emptiness test below sees the normalized text.
        info.reason = WorkflowJsonParser.normalizeNewlines(info.reason);
		
		if(TextUtils.isEmpty(info.reason)){
			remarkText.setVisibility(GONE);
		}else{
			setLabelValueText(remarkText, getStringById(R.string.crm_refund_reason) + ": ", info.reason);
		}
		
		if(info.order != null){
			String customerName = getCustomerName(info.order.customer);
			setLabelValueText(customerNameText,getStringById(R.string.customer) + ": ",customerName);
			setLabelValueText(orderDateText, getStringById(R.string.date_of_order) + ": ", formatDateOnly(info.order.orderDate));
			setLabelValueText(orderMoneyText, getStringById(R.string.sum_of_order) + ": ", formatAmount(info.order.money));
			setLabelValueText(orderNoText, getStringById(R.string.no_of_order) + ": ", info.order.orderNo);
			bubble.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						CrmOrderLaunchParams params = new CrmOrderLaunchParams();
						params.orderSid = info.order.orderId;
						// The cast needs the view's context to be an Activity; any exception,
						// including a failed cast, is logged rather than thrown.
						CrmOrderLauncher.startInfo((Activity)getContext(),params);						
					} catch (Exception e) {
						e.printStackTrace();
						AppLogger.error(TAG, e.toString());
					}
				}
			});
		}
	}
}
