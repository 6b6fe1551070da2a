/*
 * Shows an order change under approval. It lists the new order's customer, date, amount and
 * number, then a joined list of the names of all modified fields, then a numbered old-versus-new
 * section for money and owner changes only. setData needs a change carrying both the new and the
 * old order; if either is missing it writes label-only rows and sets no click listener. The
 * modified fields are scanned twice: once to pick money and owner entries into a separate list,
 * and once to build the name list. Each result sets the visibility of its own part of the view.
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

import com.google.gson.Gson;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.CrmOrderLauncher.CrmOrderLaunchParams;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.BubbleWidget;
import com.garsadex.pocket.workflow.entity.OrderChangeInfo;
import com.garsadex.pocket.workflow.entity.OrderChangeInfo.ModifiedOrderField;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmOrderInfoEditView extends BaseApprovalHeaderView {

    /**
     * Tag used when logging a failed launch from the bubble.
     */
    public static final String TAG = CrmOrderInfoEditView.class.getSimpleName();

    private RelativeLayout rootLayout;
    private BubbleWidget bubble;
    private TextView titleView;
    
    private TextView customerNameText;// 客户名称
    private TextView orderDateText;// 签单日期
    private TextView orderMoneyText;// 签单金额（元）
    private TextView orderNoText;// 签单编号
    
    /**
     * Shows every modified field name joined by "、"; hidden when there are none.
     */
    private TextView modifyNameText;// 修改属性
    private TextView specialReminderText; // 特殊修订
    /**
     * Receives one numbered row per money or owner change and is shown or hidden together with
     * specialReminderText.
     */
    private LinearLayout reminderLayout; // 特殊修订信息
    

    public CrmOrderInfoEditView(Context context) {
        super(context);
        initView();
    }

    public CrmOrderInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CrmOrderInfoEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Removes existing children, inflates with attachToRoot false, adds the root as the only child
     * and looks up its views; the fields stay null if the root is null.
     */
    private void initView() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.workflow_crmorder_info_edit_view, this, false);
        addView(rootLayout);
        if (rootLayout != null) {
            bubble = (BubbleWidget) rootLayout.findViewById(R.id.bubble);
            titleView = (TextView) rootLayout.findViewById(R.id.tv_item_title);
            
            customerNameText = (TextView) rootLayout.findViewById(R.id.tv_customer_name);
            orderDateText = (TextView) rootLayout.findViewById(R.id.tv_order_date);
            orderMoneyText = (TextView) rootLayout.findViewById(R.id.tv_order_money);
            orderNoText = (TextView) rootLayout.findViewById(R.id.tv_order_no);
            
            modifyNameText = (TextView)rootLayout.findViewById(R.id.tv_modify_name);
            specialReminderText = (TextView) rootLayout.findViewById(R.id.tv_special_reminder);
            reminderLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_reminder_layout);
        }
    }

    /**
     * visible goes straight to setVisibility, so it must be a View visibility constant.
     */
    public void setShowTitle(final int visible){
    	titleView.setVisibility(visible);
    }

    public void setData(final OrderChangeInfo changeInfo) {
        // Both orders are required: the summary rows and the bubble use the new order, and the
        // special rows compare old with new.
        if (null != changeInfo && null != changeInfo.newOrder && null != changeInfo.oldOrder) {
            // Tapping the bubble opens the new order's detail screen, passing its orderId as
            // orderSid; errors, including a context that is not an Activity, are caught and
            // logged.
            bubble.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        CrmOrderLaunchParams params = new CrmOrderLaunchParams();
                        params.orderSid = changeInfo.newOrder.orderId;
                        CrmOrderLauncher.startInfo((Activity) getContext(), params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.error(TAG, e.toString());
                    }

                }
            });

    		String customerName = getCustomerName(changeInfo.newOrder.customer);
    		setLabelValueText(customerNameText, getStringById(R.string.customer) + ": ", customerName);
            setLabelValueText(orderDateText, getStringById(R.string.date_of_order) + ": ", formatDateGmt8(changeInfo.newOrder.orderDate));
            setLabelValueText(orderMoneyText, getStringById(R.string.sum_of_order) + ": ", formatAmount(changeInfo.newOrder.money));
            setLabelValueText(orderNoText, getStringById(R.string.no_of_order) + ": ", changeInfo.newOrder.orderNo);

            // Collects only the money and owner entries, in their original order; these are the
            // changes that get an old-versus-new row below.
            List<ModifiedOrderField> specialModifydList = new ArrayList<ModifiedOrderField>();
            if(null != changeInfo.modifyNames){
	            for (ModifiedOrderField mOrder : changeInfo.modifyNames) {
					if ("money".equals(mOrder.key) || "owner".equals(mOrder.key)) {
						specialModifydList.add(mOrder);
					}
				}
            }
            
            // 字段数据遍历后未作处理
            if (null != changeInfo.newOrder.fieldJsons) {
              Gson gson = new Gson();
              for (String orderjstr : changeInfo.newOrder.fieldJsons) {
              }
            }
            
            // The name row depends on the full modifyNames list, not on the filtered one, so it
            // can show while the special section is hidden.
            if (null!=changeInfo.modifyNames && changeInfo.modifyNames.size() > 0) {
            	String names ="";
            	for(ModifiedOrderField index  : changeInfo.modifyNames){
            		 // Every name gets a trailing "、", which the substring below removes once.
            		 // Example: names Amount and Owner build "Amount、Owner、" and end as
            		 // "Amount、Owner".
            		 names += index.name + "、";
            	}
            	if( !TextUtils.isEmpty(names) && names.length() > 0 ){
            		names = names.substring(0, names.length()-1);
            	}
            	setLabelValueText(modifyNameText, getStringById(R.string.bp_modify_proptery) + ": ", names);
            }else{
            	modifyNameText.setVisibility(View.GONE);
            }
            
            // 显示特殊修改项目
            if(specialModifydList.size() > 0 ){
            	// Both special views are set explicitly in each branch, so the result does not
            	// depend on their state in the layout.
            	specialReminderText.setVisibility(View.VISIBLE);
            	reminderLayout.setVisibility(View.VISIBLE);
            	// Numbers rows from 1; unlike the backpay views there is no empty check, so every
            	// money or owner entry adds a row.
            	int ich = 1;
            	String modifyProp = "";
                String val_old = "";
                String val_new = "";
                // 特殊项目列表
	            for (ModifiedOrderField mof : specialModifydList) {
						if ("money".equals(mof.key)) {
							// Money is labelled with the order-amount string and both sides go
							// through formatAmount, taken from the old and the new order.
							modifyProp = getStringById(R.string.sum_of_order);
							val_old = formatAmount(changeInfo.oldOrder.money);
							val_new = formatAmount(changeInfo.newOrder.money);
						} else if ("owner".equals(mof.key)) {
							modifyProp = getStringById(R.string.bp_person);
							// Owner values come from getContactName applied to each order's
							// contact and ownerName.
							String oldOwner = getContactName(changeInfo.oldOrder.contact, changeInfo.oldOrder.ownerName);
							String newOwner = getContactName(changeInfo.newOrder.contact, changeInfo.newOrder.ownerName);
							val_old = oldOwner;
							val_new = newOwner;
						} else if ("remark".equals(mof.key)) {
							modifyProp = getStringById(R.string.bp_remarks);
							val_old = "";
							val_new = "";
						} else if ("payType".equals(mof.key)) {
							modifyProp = getStringById(R.string.bp_method);
							val_old = "";
							val_new = "";
						} else if ("bpDate".equals(mof.key)) {
							modifyProp = getStringById(R.string.date_of_order);
							val_old = "";
							val_new = "";
						}
						View  item = createItemView(ich, modifyProp, val_old, val_new);
						ich ++;
						reminderLayout.addView(item);
				}
            }else{
            	specialReminderText.setVisibility(View.GONE);
            	reminderLayout.setVisibility(View.GONE);
            }
        } else {
        	// With no change or a missing order, the rows get labels with ":" and empty values,
        	// and the name row and special section keep their state from the layout.
        	setLabelValueText(customerNameText, getStringById(R.string.customer) + ":", "");
        	setLabelValueText(orderDateText, getStringById(R.string.date_of_order) + ":", "");
        	setLabelValueText(orderMoneyText, getStringById(R.string.sum_of_order) + ":", "");
        	setLabelValueText(orderNoText, getStringById(R.string.no_of_order) + ":", "");
        }
    }
}
