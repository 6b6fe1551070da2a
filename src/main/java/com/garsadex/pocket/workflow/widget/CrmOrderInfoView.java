/*
 * Shows a read-only order's customer, date, amount and number, and opens that order's detail
 * screen when its bubble is tapped. The constructors inflate the layout and keep the views in
 * fields. setData fills them from a CrmOrderInfo, or writes label-only rows when given null.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.CrmOrderLauncher.CrmOrderLaunchParams;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.BubbleWidget;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.procuratorate.R;

public class CrmOrderInfoView extends BaseApprovalHeaderView {

    public static final String TAG = CrmOrderInfoView.class.getSimpleName();

    /**
     * The inflated layout in which all other view fields are looked up.
     */
    protected RelativeLayout rootLayout;
    protected BubbleWidget bubble;
    protected TextView titleView;
    protected TextView customerNameText;// 客户名称
    protected TextView orderDateText;// 签单日期
    protected TextView orderMoneyText;// 签单金额（元）
    protected TextView orderNoText;// 签单编号

    public CrmOrderInfoView(Context context) {
        super(context);
        initView();
    }

    public CrmOrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CrmOrderInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Protected, so an override in a subclass runs from these constructors before that subclass's
     * own field initializers. The method removes existing children, inflates with attachToRoot
     * false and adds the root as the only child.
     */
    protected void initView() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.workflow_crmorder_info_view, this, false);
        addView(rootLayout);
        if (rootLayout != null) {
            bubble = (BubbleWidget) rootLayout.findViewById(R.id.bubble);
            titleView = (TextView) rootLayout.findViewById(R.id.tv_item_title);

            customerNameText = (TextView) rootLayout.findViewById(R.id.tv_customer_name);
            orderDateText = (TextView) rootLayout.findViewById(R.id.tv_order_date);
            orderMoneyText = (TextView) rootLayout.findViewById(R.id.tv_order_money);
            orderNoText = (TextView) rootLayout.findViewById(R.id.tv_order_no);

        }
    }

    /**
     * visible goes straight to setVisibility, so it must be a View visibility constant.
     */
    public void setShowTitle(final int visible){
        titleView.setVisibility(visible);
    }

    /**
     * Replaces the title text; setShowTitle separately controls whether it is visible.
     */
    public void setTitleText(final String title){
        titleView.setText(title);
    }

    public void setData(final CrmOrderInfo info) {
        if (null != info) {
            // Set only for a non-null info, so with null the bubble keeps whatever listener it
            // already had.
            bubble.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        CrmOrderLaunchParams params = new CrmOrderLaunchParams();
                        // orderId is read when tapped and passed as orderSid; a context that is
                        // not an Activity makes the cast throw, which is caught and logged under
                        // TAG.
                        params.orderSid = info.orderId;
                        CrmOrderLauncher.startInfo((Activity) getContext(), params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.error(TAG, e.toString());
                    }

                }
            });

            // 显示业务信息
            String customerName = getCustomerName(info.customer);
            // Values follow the label and ": ", while the null branch below writes ":" with an
            // empty value.
            setLabelValueText(customerNameText, getStringById(R.string.customer) + ": ", customerName);
            setLabelValueText(orderDateText, getStringById(R.string.date_of_order) + ": ", formatDateGmt8(info.orderDate));
            setLabelValueText(orderMoneyText, getStringById(R.string.sum_of_order) + ": ", formatAmount(info.money));
            setLabelValueText(orderNoText, getStringById(R.string.no_of_order) + ": ", info.orderNo);

        } else {
            // With no info each row shows only its label.
            setLabelValueText(customerNameText, getStringById(R.string.customer) + ":", "");
            setLabelValueText(orderDateText, getStringById(R.string.date_of_order) + ":", "");
            setLabelValueText(orderMoneyText, getStringById(R.string.sum_of_order) + ":", "");
            setLabelValueText(orderNoText, getStringById(R.string.no_of_order) + ":", "");
        }
    }
}
