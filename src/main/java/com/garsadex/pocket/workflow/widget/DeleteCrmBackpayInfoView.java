/*
 * Card for a backpay record inside a deletion request. Each constructor runs init, which inflates
 * the layout, binds the protected row views that subclasses reuse and hides the title row. setData
 * first writes every row with its label and an empty value, so a null record still shows blank
 * labelled rows. It then fills amount, date, method and person. When an order is attached it also
 * fills the customer and sets a bubble tap that opens the backpay detail screen.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.BubbleWidget;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.procuratorate.R;

/**
 * @desc 用于申请de组件，申请删除的处理对应合适Crm回款信息的组件
 * */
public class DeleteCrmBackpayInfoView extends BaseApprovalHeaderView{
	/**
	 * Static, so subclasses that log through TAG also report this class's simple name.
	 */
	protected static final String TAG = DeleteCrmBackpayInfoView.class.getSimpleName();
	protected  RelativeLayout rootView;
	protected TextView titleView;
	protected TextView moneyView;
	protected TextView dateView;
	protected TextView methodView;
	protected TextView personView;
	protected TextView customerView;
	protected BubbleWidget bubbleView;
	
	public DeleteCrmBackpayInfoView(Context context) {
		super(context);
		init();
	}
	
	public DeleteCrmBackpayInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DeleteCrmBackpayInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Any existing children are removed first, and the root is inflated without attaching so
	 * addView adds it exactly once.
	 */
	private void init(){
		inflater = LayoutInflater.from(getContext());
		setOrientation(VERTICAL);
		removeAllViews();
		rootView = (RelativeLayout)inflater.inflate(R.layout.workflow_crmbackpay_info_delete_view, this, false);
		addView(rootView);
		if(rootView == null)return;
		titleView = (TextView) rootView.findViewById(R.id.tv_item_title);
		customerView = (TextView) rootView.findViewById(R.id.tv_customer_name);
		moneyView = (TextView) rootView.findViewById(R.id.tv_money);
		dateView = (TextView) rootView.findViewById(R.id.tv_backpay_time);
		methodView = (TextView) rootView.findViewById(R.id.tv_payway);
		personView = (TextView) rootView.findViewById(R.id.tv_owner);
		bubbleView = (BubbleWidget) rootView.findViewById(R.id.bubble);//气泡
		titleView.setVisibility(GONE);
	}
	/**
	 * Takes a View visibility constant such as VISIBLE or GONE; the title starts hidden after
	 * init.
	 */
	public void setShowTitle(int visibility){
		titleView.setVisibility(visibility);
	}
	public void setTitleText(String text){
		titleView.setText(text);
	}
	
	public void setData(final CrmBackpayInfo info){
		//Default Data
		setLabelValueText(moneyView, getStringById(R.string.bp_money) + ":", "");
		setLabelValueText(dateView, getStringById(R.string.bp_date) + ":", "");
		setLabelValueText(methodView, getStringById(R.string.bp_method) + ":", "");
		setLabelValueText(personView,getStringById(R.string.bp_person) + ":", "");
		setLabelValueText(customerView,getStringById(R.string.customer) + ":", "");
		if(info == null)return;
		setLabelValueText(moneyView, getStringById(R.string.newly_bp_price) + ": ", formatAmount(info.backpayAmount));
		setLabelValueText(dateView, getStringById(R.string.bp_date) + ": ", formatDateOnly(info.backpayDate));
		
		// An empty pay type hides the method row; otherwise the row is made visible again, which
		// matters when a card hidden for an earlier record is filled anew.
		if(TextUtils.isEmpty(info.getPayType())){
			methodView.setVisibility(GONE);
		}else{
			methodView.setVisibility(VISIBLE);
			setLabelValueText(methodView, getStringById(R.string.bp_method) + ": ", info.getPayType());
		}
		
		String personName = getContactName(info.contact, info.ownerName);
		setLabelValueText(personView, getStringById(R.string.bp_person) + ": ", personName);
		if(info.order != null){
			String customerName = getCustomerName(info.order.customer);
			setLabelValueText(customerView, getStringById(R.string.customer) + ": ", customerName);
			bubbleView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opens the detail screen by the backpay id, not the order id; the
						// Activity cast and any failure are caught and logged.
						CrmBpNavigator.openBpDetail((Activity)getContext(),info.backpayId,true,false);
					} catch (Exception e) {
						e.printStackTrace();
						AppLogger.error(TAG,e.toString());
					}
				}
			});
		}
		
	}
	
}
