/*
 * Shows an order's status as a label and a flag icon, plus an arrow and a reason line whose
 * visibility depends on that status. initLayout binds the four views. setStatus, which must come
 * after it, picks the label and flag from the numeric status code and stores the order in a field.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

public class OrderInfoStatusBar extends DiyWidget {

    private TextView statusText;
    private ImageView statusFlag;
    private TextView reasonText;
    private ImageView arrowIcon;
    private CrmOrder order;
    
    public OrderInfoStatusBar(Context context) {
        super(context);
    }

    public OrderInfoStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderInfoStatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrderInfoStatusBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_order_info_status_bar;
    }

    @Override
    protected void initLayout(View content) {
        super.initLayout(content);
        statusText = (TextView) content.findViewById(R.id.tv_status_of_order_info);
        statusFlag = (ImageView) content.findViewById(R.id.iv_status_flag_of_order_info);
        reasonText = (TextView) content.findViewById(R.id.tv_status_reason_of_order_info);
        arrowIcon = (ImageView) content.findViewById(R.id.iv_arrow_of_order_info);
    }
    
    public void setStatus(CrmOrder order) {
        this.order = order;
        if(order != null) {
            // Only codes 1, 3, 4 and 5 have a case; any other code leaves the label and flag as an
            // earlier call set them, while the visibility lines below still run.
            switch (order.status) {
                case 1:
                    statusText.setText(getResources().getString(R.string.bp_detail_top_no_confirmed));
                    statusFlag.setImageResource(R.drawable.v3_public_confirming);
                    break;
                case 4:
                    statusText.setText(getResources().getString(R.string.crm_backpay_status_cancelled));
                    statusFlag.setImageResource(R.drawable.v3_public_cancelled);
                    break;
                case 3:
                    statusText.setText(getResources().getString(R.string.order_rejected_and_modify));
                    statusFlag.setImageResource(R.drawable.v3_public_rejected);
                    break;
                case 5:
                    // Uses getText rather than getString, so any styling in this string resource
                    // is kept.
                    statusText.setText(getResources().getText(R.string.bp_detail_top_no_approval_person));
                    statusFlag.setImageResource(R.drawable.v3__public__no_approver);
                    break;
                default:
                    break;
            }
            // The arrow is hidden only for code 5 and the reason line is shown only for code 4;
            // for example, code 3 gives a visible arrow and a hidden reason.
            arrowIcon.setVisibility(order.status == 5 ? View.GONE : View.VISIBLE);
            reasonText.setVisibility(order.status == 4 ? View.VISIBLE : View.GONE);
        } else {
            // With no order the label shows the unknown-status text and both extras are hidden,
            // but the flag keeps whatever icon it had.
            statusText.setText(R.string.order_unknown_status);
            reasonText.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            AppLogger.info("OrderInfoStatusBar", "order == null");
        }
    }
}
