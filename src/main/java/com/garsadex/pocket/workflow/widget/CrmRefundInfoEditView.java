/*
 * Shows a refund change under approval by reusing the backpay change layout and views of
 * CrmBackpayInfoEditView with refund labels. setData fills the summary rows from the new refund
 * and normalizes the remark and reason of both refunds inside the passed entity. It then appends
 * one numbered old-versus-new row for each modified field that has a value on either side, with
 * reason as an extra field. Tapping the backpay bubble opens the refund detail screen for the new
 * refund's id.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.entity.RefundChangeInfo;
import com.garsadex.pocket.workflow.entity.RefundChangeInfo.ModifiedRefundField;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.procuratorate.R;

/**
 * The parent constructors run initView, so every inherited field used below is already looked up
 * when setData runs.
 */
public class CrmRefundInfoEditView extends CrmBackpayInfoEditView {
	
	
	public CrmRefundInfoEditView(Context context) {
		super(context);
	}

	public CrmRefundInfoEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrmRefundInfoEditView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Overloads rather than overrides the parent's setData because the parameter type differs;
	 * calls resolve by the declared argument type, so passing a BackpayChangeInfo still runs the
	 * parent version.
	 */
	public void setData(final RefundChangeInfo changeInfo) {
		// Placeholder rows with refund labels and ":"; they remain when changeInfo or its new
		// refund is null.
		setLabelValueText(moneyText, getStringById(R.string.refund_money) + ":", "");
		setLabelValueText(backpayTimeText, getStringById(R.string.crm_refund_date) + ":", "");
		setLabelValueText(payWayText, getStringById(R.string.crm_refund_method) + ":", "");
		setLabelValueText(ownerText, getStringById(R.string.crm_refund_person) + ":", "");
		setLabelValueText(customerText, getStringById(R.string.customer_text_lable) + ":", "");
		if (changeInfo != null) {
			if (changeInfo.newRefund != null) {
				setLabelValueText(moneyText, getStringById(R.string.refund_money) + ": ",
						formatAmount(changeInfo.newRefund.backpayAmount));
				setLabelValueText(backpayTimeText, getStringById(R.string.crm_refund_date) + ": ",
						formatDateGmt8(changeInfo.newRefund.backpayDate));
				setLabelValueText(payWayText, getStringById(R.string.crm_refund_method) + ": ", changeInfo.newRefund.getPayType());
				String owner = getContactName(changeInfo.newRefund.contact, changeInfo.newRefund.ownerName);
				setLabelValueText(ownerText, getStringById(R.string.crm_refund_person) + ": ", owner);
				
				changeInfo.newRefund.remark = WorkflowJsonParser.normalizeNewlines(changeInfo.newRefund.remark);
				// Remark and reason are normalized in place before the loop, so the remark and
				// reason rows compare normalized text and the caller's entity is changed.
				changeInfo.newRefund.reason = WorkflowJsonParser.normalizeNewlines(changeInfo.newRefund.reason);
				
				String customerName = getCustomerName(changeInfo.newRefund.customer);
				setLabelValueText(customerText, getStringById(R.string.customer_text_lable) + ": ", customerName);
				
				// Opens the refund detail, not the backpay detail, with the new refund's
				// backpayId; exceptions are logged under the inherited TAG, which carries the
				// parent class's name.
				backpayBubble.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							CrmBpNavigator.openRefundDetail((Activity) getContext(), changeInfo.newRefund.backpayId, true, false);
						} catch (Exception e) {
							e.printStackTrace();
							AppLogger.error(TAG, e.toString());
						}
					}
				});
			}

			
			if (changeInfo.oldRefund != null) {
				changeInfo.oldRefund.remark = WorkflowJsonParser.normalizeNewlines(changeInfo.oldRefund.remark);
				changeInfo.oldRefund.reason = WorkflowJsonParser.normalizeNewlines(changeInfo.oldRefund.reason);
			}
			if (changeInfo.modifyNames != null && changeInfo.modifyNames.size() > 0) {
				// Numbering grows only for rows that are added; for example keys reason, foo,
				// money give reason row 1 and money row 2.
				int ich = 1;
				String modifyProp = "";
				String val_old = "";
				String val_new = "";
				for (ModifiedRefundField mof : changeInfo.modifyNames) {
					if ("money".equals(mof.key)) {
						modifyProp = getStringById(R.string.refund_money);
						val_old = formatAmount(changeInfo.oldRefund.backpayAmount);
						val_new = formatAmount(changeInfo.newRefund.backpayAmount);
					} else if ("owner".equals(mof.key)) {
						modifyProp = getStringById(R.string.crm_refund_person);
						String oldOwner = getContactName(changeInfo.oldRefund.contact, changeInfo.oldRefund.ownerName);
						String newOwner = getContactName(changeInfo.newRefund.contact, changeInfo.newRefund.ownerName);
						val_old = oldOwner;
						val_new = newOwner;
					} else if ("remark".equals(mof.key)) {
						// Remark keeps the backpay remark label and shows the kong string for an
						// empty side, so a cleared remark still yields a row.
						modifyProp = getStringById(R.string.bp_remarks);
						val_old = valueOrDefault(changeInfo.oldRefund.remark);
						val_new = valueOrDefault(changeInfo.newRefund.remark);
					} else if ("payType".equals(mof.key)) {
						modifyProp = getStringById(R.string.crm_refund_method);
						val_old = changeInfo.oldRefund.payType;
						val_new = changeInfo.newRefund.payType;
					} else if ("bpDate".equals(mof.key)) {
						modifyProp = getStringById(R.string.crm_refund_date);
						val_old = formatDateGmt8(changeInfo.oldRefund.backpayDate);
						val_new = formatDateGmt8(changeInfo.newRefund.backpayDate);
					}  else if ("reason".equals(mof.key)) {
						modifyProp = getStringById(R.string.crm_refund_reason);
						// Unlike remark, an empty reason is not replaced, so a reason empty on
						// both sides adds no row.
						val_old = changeInfo.oldRefund.reason;
						val_new = changeInfo.newRefund.reason;
					} else {
						modifyProp = "";
						val_old = "";
						val_new = "";
					}
					
					if (TextUtils.isEmpty(val_old) && TextUtils.isEmpty(val_new)) {
						continue;
					}
					View item = createItemView(ich, modifyProp, val_old, val_new);
					ich ++;
					modifyContent.addView(item);
				}
			} else {
				// With no modified fields the label and row container are hidden.
				modifyLabel.setVisibility(View.GONE);
				modifyContent.setVisibility(View.GONE);
			}
		}
	}
}
