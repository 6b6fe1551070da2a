/*
 * Shows a backpay change under approval: a summary of the new backpay's amount, date, pay method,
 * owner and customer, then a numbered list of the changed fields with their old and new values.
 * The constructors inflate one layout and keep its child views in fields. setData fills those
 * views from a BackpayChangeInfo. It first writes label-only placeholder rows, so the labels still
 * show when parts of the info are null. It normalizes remarks inside the passed entity before
 * building the change list. It also wires the backpay bubble to open the new backpay's detail
 * screen.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.BubbleWidget;
import com.garsadex.pocket.workflow.entity.BackpayChangeInfo;
import com.garsadex.pocket.workflow.entity.BackpayChangeInfo.ModifiedBackpayField;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.procuratorate.R;

/**
 * Subclassed by CrmRefundInfoEditView, which reuses these protected fields and the same layout, so
 * renaming or retyping them affects that subclass too.
 */
public class CrmBackpayInfoEditView extends BaseApprovalHeaderView {
	

	/**
	 * Because the field is static, subclasses that log through it also use this class's simple
	 * name as their tag.
	 */
	protected static final String TAG = CrmBackpayInfoEditView.class.getSimpleName();
	
	
	/**
	 * Holds the inflated layout; every other view field is looked up inside it and stays null when
	 * the root is null.
	 */
	protected RelativeLayout rootLayout;
	protected BubbleWidget orderBubble;
	protected TextView titleView;
	protected TextView moneyText;
	protected TextView backpayTimeText;
	protected TextView payWayText;
	protected TextView ownerText;
	protected TextView customerText;
	protected TextView customerNameText;//客户名称
	protected TextView orderDateText;//签单日期
	protected TextView orderMoneyText;//签单金额（元）
	protected TextView orderNoText;//签单编号

	/************ 变更修订相关 **********/
	protected BubbleWidget backpayBubble;
	/**
	 * Container for the numbered old-versus-new rows; setData appends to it and does not remove
	 * earlier children.
	 */
	protected LinearLayout modifyContent;
	/**
	 * Hidden together with modifyContent when the change lists no modified fields.
	 */
	protected TextView modifyLabel;
	
	/**
	 * Each constructor ends in initView, so the child views are ready whether the widget is built
	 * in code or inflated from XML.
	 */
	public CrmBackpayInfoEditView(Context context) {
		super(context);
		initView();
	}

	public CrmBackpayInfoEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CrmBackpayInfoEditView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	
	private void initView() {
		// Stores the inflater in the field inherited from BaseApprovalHeaderView before it is used
		// below.
		inflater = LayoutInflater.from(getContext());
		setOrientation(LinearLayout.VERTICAL);
		// Clearing first leaves the inflated root as the only child of this layout.
		removeAllViews();
		// attachToRoot is false so the root is added explicitly on the next line, while its layout
		// params are still generated from this view.
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.workflow_crmbackpay_info_edit_view, this, false);
		addView(rootLayout);
		if (rootLayout != null) {
			orderBubble = (BubbleWidget) rootLayout.findViewById(R.id.bubble_order);
			backpayBubble = (BubbleWidget) rootLayout.findViewById(R.id.bubble_backpay);
			titleView = (TextView) rootLayout.findViewById(R.id.tv_item_title);
			moneyText = (TextView) rootLayout.findViewById(R.id.tv_money);
			backpayTimeText = (TextView) rootLayout.findViewById(R.id.tv_backpay_time);
			payWayText = (TextView) rootLayout.findViewById(R.id.tv_payway);
			ownerText = (TextView) rootLayout.findViewById(R.id.tv_owner);
			customerText = (TextView) rootLayout.findViewById(R.id.tv_customer);
			customerNameText = (TextView) rootLayout.findViewById(R.id.tv_customer_name);
			orderDateText = (TextView) rootLayout.findViewById(R.id.tv_order_date);
			orderMoneyText = (TextView) rootLayout.findViewById(R.id.tv_order_money);
			orderNoText = (TextView) rootLayout.findViewById(R.id.tv_order_no);
			modifyLabel = (TextView) rootLayout.findViewById(R.id.tv_modify_label);
			modifyContent = (LinearLayout) rootLayout.findViewById(R.id.ll_modify_content);
		}
	}
	
	/**
	 * visible is passed straight to setVisibility, so it must be one of View.VISIBLE,
	 * View.INVISIBLE or View.GONE.
	 */
	public void setShowTitle(final int visible){
		titleView.setVisibility(visible);
	}
	
	public void setTitleText(final String title){
		titleView.setText(title);
	}
	
	public void setData(final BackpayChangeInfo changeInfo) {
		// Placeholder rows use the label followed by ":" and an empty value, so the labels show
		// when changeInfo or its new backpay is null. The calls below overwrite them with ": " and
		// the real value.
		setLabelValueText(moneyText, getStringById(R.string.bp_money) + ":", "");
		setLabelValueText(backpayTimeText, getStringById(R.string.bp_date) + ":", "");
		setLabelValueText(payWayText, getStringById(R.string.bp_method) + ":", "");
		setLabelValueText(ownerText, getStringById(R.string.bp_person) + ":", "");
		setLabelValueText(customerText, getStringById(R.string.customer_text_lable) + ":", "");
		if (changeInfo != null) {
			if (changeInfo.newBackpay != null) {
				setLabelValueText(moneyText, getStringById(R.string.bp_money) + ": ",
						formatAmount(changeInfo.newBackpay.backpayAmount));
				setLabelValueText(backpayTimeText, getStringById(R.string.bp_date) + ": ",
						formatDateGmt8(changeInfo.newBackpay.backpayDate));
				setLabelValueText(payWayText, getStringById(R.string.bp_method) + ": ", changeInfo.newBackpay.getPayType());
				String owner = getContactName(changeInfo.newBackpay.contact, changeInfo.newBackpay.ownerName);
				setLabelValueText(ownerText, getStringById(R.string.bp_person) + ": ", owner);
				
				// Normalizes the remark inside the caller's entity, so the caller sees the change,
				// and the remark branch of the loop below compares the normalized text.
				changeInfo.newBackpay.remark = WorkflowJsonParser.normalizeNewlines(changeInfo.newBackpay.remark);
				
				String customerName = getCustomerName(changeInfo.newBackpay.customer);
				setLabelValueText(customerText, getStringById(R.string.customer_text_lable) + ": ", customerName);
		
				// The listener reads changeInfo.newBackpay when tapped, not now; the Activity cast
				// throws if the context is not an Activity, and that exception, like any from the
				// navigator, is caught and logged under TAG.
				backpayBubble.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							CrmBpNavigator.openBpDetail((Activity) getContext(), changeInfo.newBackpay.backpayId, true, false);
						} catch (Exception e) {
							e.printStackTrace();
							AppLogger.error(TAG, e.toString());
						}
					}
				});
			}
			
			if (changeInfo.oldBackpay != null) {
				changeInfo.oldBackpay.remark = WorkflowJsonParser.normalizeNewlines(changeInfo.oldBackpay.remark);
			}
			// Each listed key yields at most one row; unknown keys set all three strings empty and
			// are skipped by the check below.
			if (changeInfo.modifyNames != null && changeInfo.modifyNames.size() > 0) {
				// Row number passed to createItemView; it grows only for rows actually added, so
				// skipped keys leave no gap. Example: keys money, foo, owner give money row 1 and
				// owner row 2.
				int ich = 1;
				String modifyProp = "";
				String val_old = "";
				String val_new = "";
				for (ModifiedBackpayField mof : changeInfo.modifyNames) {
					if ("money".equals(mof.key)) {
						modifyProp = getStringById(R.string.bp_money);
						val_old = formatAmount(changeInfo.oldBackpay.backpayAmount);
						val_new = formatAmount(changeInfo.newBackpay.backpayAmount);
					} else if ("owner".equals(mof.key)) {
						modifyProp = getStringById(R.string.bp_person);
						String oldOwner = getContactName(changeInfo.oldBackpay.contact, changeInfo.oldBackpay.ownerName);
						String newOwner = getContactName(changeInfo.newBackpay.contact, changeInfo.newBackpay.ownerName);
						val_old = oldOwner;
						val_new = newOwner;
					} else if ("remark".equals(mof.key)) {
						modifyProp = getStringById(R.string.bp_remarks);
						// valueOrDefault turns an empty remark into the kong string resource, so a
						// remark that was added or cleared still produces a row.
						val_old = valueOrDefault(changeInfo.oldBackpay.remark);
						val_new = valueOrDefault(changeInfo.newBackpay.remark);
					} else if ("payType".equals(mof.key)) {
						modifyProp = getStringById(R.string.bp_method);
						// Unlike the summary row, which uses getPayType(), these rows show the raw
						// payType field.
						val_old = changeInfo.oldBackpay.payType;
						val_new = changeInfo.newBackpay.payType;
					} else if ("bpDate".equals(mof.key)) {
						modifyProp = getStringById(R.string.bp_date);
						val_old = formatDateGmt8(changeInfo.oldBackpay.backpayDate);
						val_new = formatDateGmt8(changeInfo.newBackpay.backpayDate);
					} else {
						modifyProp = "";
						val_old = "";
						val_new = "";
					}
					// A row needs at least one non-empty side; when both are empty nothing is
					// added and ich keeps its value.
					if (TextUtils.isEmpty(val_old) && TextUtils.isEmpty(val_new)) {
						continue;
					}
					View item = createItemView(ich, modifyProp, val_old, val_new);
					ich ++;
					modifyContent.addView(item);
				}
			} else {
				// With no modified fields both the label and the container are hidden, and setData
				// never makes them visible again.
				modifyLabel.setVisibility(View.GONE);
				modifyContent.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns val unchanged unless it is null or empty, in which case the kong string resource is
	 * returned; the refund subclass uses it the same way for refund remarks.
	 */
	protected String valueOrDefault(String val) {
		if (TextUtils.isEmpty(val)) {
			return getStringById(R.string.kong);
		}
		return val;
	}
}
