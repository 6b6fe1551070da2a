/*
 * Shows a read-only backpay with its amount, date, pay method, owner and remark, plus the
 * customer, date, amount and number of the order it belongs to. Construction inflates the layout,
 * keeps the text views and writes label-only rows through setLabels. setData later overwrites
 * those rows from a CrmBackpayInfo. The order rows and the bubble's click, which opens that
 * order's detail screen, are filled only when the backpay carries an order.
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

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.CrmOrderLauncher.CrmOrderLaunchParams;
import com.garsadex.pocket.uin.widget.BubbleWidget;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.procuratorate.R;

public class CrmBackpayInfoView extends BaseApprovalHeaderView {
	
	
	protected static final String TAG = CrmBackpayInfoView.class.getSimpleName();
	
	
	/**
	 * The inflated layout in which all other view fields are looked up.
	 */
	protected RelativeLayout rootLayout;
	/**
	 * Tapping it opens the linked order; it has no listener until setData receives an info that
	 * has an order.
	 */
	protected BubbleWidget bubble;
	protected TextView titleView;
	protected TextView moneyText;
	protected TextView backpayTimeText;
	protected TextView payWayText;
	protected TextView ownerText;
	protected TextView remarkText;
	protected TextView customerNameText;//客户名称
	protected TextView orderDateText;//签单日期
	protected TextView orderMoneyText;//签单金额（元）
	protected TextView orderNoText;//签单编号
	
	
	public CrmBackpayInfoView(Context context) {
		super(context);
		initView();
	}

	public CrmBackpayInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CrmBackpayInfoView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	
	/**
	 * Called from each constructor, so the views and default labels exist before any setData call.
	 */
	private void initView() {
		inflater = LayoutInflater.from(getContext());
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.workflow_crmbackpay_info_view, this, false);
		addView(rootLayout);
		if (rootLayout != null) {
			bubble = (BubbleWidget) rootLayout.findViewById(R.id.bubble);
			titleView = (TextView) rootLayout.findViewById(R.id.tv_item_title);
			moneyText = (TextView) rootLayout.findViewById(R.id.tv_money);
			backpayTimeText = (TextView) rootLayout.findViewById(R.id.tv_backpay_time);
			payWayText = (TextView) rootLayout.findViewById(R.id.tv_payway);
			ownerText = (TextView) rootLayout.findViewById(R.id.tv_owner);
			remarkText = (TextView) rootLayout.findViewById(R.id.tv_remark);
			customerNameText = (TextView) rootLayout.findViewById(R.id.tv_customer_name);
			orderDateText = (TextView) rootLayout.findViewById(R.id.tv_order_date);
			orderMoneyText = (TextView) rootLayout.findViewById(R.id.tv_order_money);
			orderNoText = (TextView) rootLayout.findViewById(R.id.tv_order_no);
			// Runs only when the root exists, since it writes into the looked-up views.
			setLabels();
		}
	}
	
	public void setShowTitle(final int visible){
		titleView.setVisibility(visible);
	}
	
	public void setTitleText(final String title){
		titleView.setText(title);
	}
	
	/**
	 * Each row gets its label with ":" and an empty value. These stay on screen for any row
	 * setData does not overwrite, which is every row when info is null.
	 */
	private void setLabels() {
		setLabelValueText(moneyText, getStringById(R.string.bp_money) + ":", "");
		setLabelValueText(backpayTimeText, getStringById(R.string.bp_date) + ":", "");
		setLabelValueText(payWayText, getStringById(R.string.bp_method) + ":", "");
		setLabelValueText(ownerText, getStringById(R.string.bp_person) + ":", "");
		setLabelValueText(remarkText, getStringById(R.string.bp_remarks) + ":", "");
		setLabelValueText(customerNameText, getStringById(R.string.customer) + ":", "");
		setLabelValueText(orderDateText, getStringById(R.string.date_of_order) + ":", "");
		setLabelValueText(orderMoneyText, getStringById(R.string.sum_of_order) + ":", "");
		setLabelValueText(orderNoText, getStringById(R.string.no_of_order) + ":", "");
	}
	
	public void setData(final CrmBackpayInfo info) {
		if (info != null) {
			setLabelValueText(moneyText, getStringById(R.string.bp_money) + ": ",
					formatAmount(info.backpayAmount));
			setLabelValueText(backpayTimeText, getStringById(R.string.bp_date) + ": ",
					formatDateGmt8(info.backpayDate));
			setLabelValueText(payWayText, getStringById(R.string.bp_method) + ": ", info.getPayType());
			String owner = getContactName(info.contact, info.ownerName);
			setLabelValueText(ownerText, getStringById(R.string.bp_person) + ": ", owner);
			// The normalized remark is written back into info, so the caller's entity changes as
			// well.
			info.remark = WorkflowJsonParser.normalizeNewlines(info.remark);
			// An empty remark hides its row instead of showing a bare label; a non-empty one fills
			// the row with the label, ": " and the text.
			if (TextUtils.isEmpty(info.remark)) {
				remarkText.setVisibility(View.GONE);
			} else {
				setLabelValueText(remarkText, getStringById(R.string.bp_remarks) + ": ", info.remark);
			}
			// Without an order the four order rows keep the placeholders from setLabels and the
			// bubble stays without a listener.
			if (info.order != null) {
				String customerName = getCustomerName(info.order.customer);
				setLabelValueText(customerNameText, getStringById(R.string.customer) + ": ", customerName);
				setLabelValueText(orderDateText, getStringById(R.string.date_of_order) + ": ",
						formatDateGmt8(info.order.orderDate));
				setLabelValueText(orderMoneyText, getStringById(R.string.sum_of_order) + ": ",
						formatAmount(info.order.money));
				setLabelValueText(orderNoText, getStringById(R.string.no_of_order) + ": ", info.order.orderNo);
				// info is final so the listener can read info.order.orderId at tap time; a failed
				// Activity cast or launch is caught and logged under TAG.
				bubble.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							CrmOrderLaunchParams params = new CrmOrderLaunchParams();
							params.orderSid = info.order.orderId;
							CrmOrderLauncher.startInfo((Activity) getContext(), params);
						} catch (Exception e) {
							e.printStackTrace();
							AppLogger.error(TAG, e.toString());
						}
					}
				});
			}
		}
	}
}
