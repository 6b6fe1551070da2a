/*
 * Refund counterpart of the backpay deletion card. It reuses the parent's layout and protected row
 * views, and its setData repeats the parent's default-then-fill flow with refund labels. It hides
 * an empty method row and wires the bubble to the refund detail screen.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.procuratorate.R;

/**
 * @desc 用于申请Crm退款信息的组件
 * */
public class DeleteCrmRefundInfoView extends DeleteCrmBackpayInfoView {

	public DeleteCrmRefundInfoView(Context context) {
		super(context);
	}
	
	public DeleteCrmRefundInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteCrmRefundInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * This overloads rather than overrides the parent's setData, so Java picks the version by the
	 * argument's static type. Every row is first reset to its label with an empty value.
	 */
	public void setData(final CrmRefundInfo info) {
		//Default Data
		setLabelValueText(moneyView, getStringById(R.string.refund_money) + ":", "");
		setLabelValueText(dateView, getStringById(R.string.crm_refund_date) + ":", "");
		setLabelValueText(methodView, getStringById(R.string.crm_refund_method) + ":", "");
		setLabelValueText(personView,getStringById(R.string.crm_refund_person) + ":", "");
		setLabelValueText(customerView,getStringById(R.string.customer) + ":", "");
		
		// A null record returns here, leaving the blank labelled rows.
		if(info == null)return;
		setLabelValueText(moneyView, getStringById(R.string.refund_money) + ": ", formatAmount(info.backpayAmount));
		setLabelValueText(dateView, getStringById(R.string.crm_refund_date) + ": ", formatDateOnly(info.backpayDate));
		
		if(TextUtils.isEmpty(info.getPayType())){
			methodView.setVisibility(GONE);
		}else{
			methodView.setVisibility(VISIBLE);
			setLabelValueText(methodView, getStringById(R.string.crm_refund_method) + ": ", info.getPayType());
		}
		
		String personName = getContactName(info.contact, info.ownerName);
		setLabelValueText(personView, getStringById(R.string.crm_refund_person) + ": ", personName);
		if(info.order != null){
			String customerName = getCustomerName(info.order.customer);
			setLabelValueText(customerView, getStringById(R.string.customer) + ": ", customerName);
			bubbleView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Logs under the inherited TAG, which holds the parent class's name; a
						// failed Activity cast is caught here as well.
						CrmBpNavigator.openRefundDetail((Activity)getContext(),info.backpayId,true,false);
					} catch (Exception e) {
						e.printStackTrace();
						AppLogger.error(TAG,e.toString());
					}
				}
			});
		}
		
	}
}
