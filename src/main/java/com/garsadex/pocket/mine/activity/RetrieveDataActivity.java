/*
 * Menu screen listing recovery entries for deleted or departed data. initViews sets the title from
 * the current domain type, looks up nine list items, registers this activity as the click listener
 * of each, and then hides five of them. onClick maps each item's view id to the list activity it
 * opens and closes the screen for the title's left view. No extras are passed to the opened
 * screens.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.crm_backpay.activity.manager.CrmBackpayDeletedListActivity;
import com.garsadex.pocket.crm_backpay.activity.manager.CrmRefundDeletedListActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderDeletedListActivity;
import com.garsadex.pocket.expenses.activity.ExpenseDeleteListActivity;
import com.garsadex.pocket.main.activity.QuitMemberActivity;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceDeleteListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowDeleteListActivity;
import com.garsadex.procuratorate.R;

/**
 * 数据找回界面
 * 
 */
public class RetrieveDataActivity extends BaseImageCacheActivity implements OnClickListener {
    /** 离职人员 */
    private TextImageNormalForm quitMemberItem;
    /** 删除客户 */
    private TextImageNormalForm customersDeletedItem;
    /** 删除销售机会 */
    private TextImageNormalForm salesDeletedItem;
    /** 删除费用 */
    private TextImageNormalForm expensesDeletedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_data);
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout
     * before the listener calls can succeed.
     */
    private void initViews() {
        TitleBar tb = TitleBar.create(this, this, this, this,
                R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
        // The domain type is read once at creation, so the title does not change while the screen
        // stays open.
        String type = DomainService.getDomainType();
        // The domain type is the format argument of the retrieve_data string, so the title text
        // varies with what DomainService returns.
        tb.setCenterTextValue(getString(R.string.retrieve_data, type));

        quitMemberItem = (TextImageNormalForm) findViewById(R.id.txt_quit_member);
        customersDeletedItem = (TextImageNormalForm) findViewById(R.id.customers_deleted);
        salesDeletedItem = (TextImageNormalForm) findViewById(R.id.sales_deleted);
        expensesDeletedItem = (TextImageNormalForm) findViewById(R.id.expenses_deleted);
        TextImageNormalForm workflowDeletedItem = (TextImageNormalForm) findViewById(R.id.workflow_deleted);
        TextImageNormalForm workattendance_deleted = (TextImageNormalForm) findViewById(R.id.workattendance_deleted);

        TextImageNormalForm ti_crmorder_deleted = (TextImageNormalForm)findViewById(R.id.crmorder_deleted);
        TextImageNormalForm ti_crmbackpay_deleted = (TextImageNormalForm)findViewById(R.id.crmbackpay_deleted);
        TextImageNormalForm ti_crmrefund_deleted = (TextImageNormalForm)findViewById(R.id.crmrefund_deleted);

        // This activity is the single listener for all items, and onClick tells them apart by view
        // id. A new item needs both a listener here and a case there.
        customersDeletedItem.setOnClickListener(this);
        salesDeletedItem.setOnClickListener(this);
        quitMemberItem.setOnClickListener(this);
        expensesDeletedItem.setOnClickListener(this);
        workflowDeletedItem.setOnClickListener(this);
        workattendance_deleted.setOnClickListener(this);

        ti_crmorder_deleted.setOnClickListener(this);
        ti_crmbackpay_deleted.setOnClickListener(this);
        ti_crmrefund_deleted.setOnClickListener(this);

        // The customer, sales opportunity, order, backpay and refund entries keep their listeners
        // but are hidden. Only quit member, expenses, workflow and work attendance stay reachable,
        // and setting a hidden item back to VISIBLE is enough to enable it.
        customersDeletedItem.setVisibility(View.GONE);
        salesDeletedItem.setVisibility(View.GONE);
        ti_crmorder_deleted.setVisibility(View.GONE);
        ti_crmbackpay_deleted.setVisibility(View.GONE);
        ti_crmrefund_deleted.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each case starts its target with a plain intent and leaves this screen on the back
        // stack, so returning from a list lands here again.
        switch (v.getId()) {
            // The view_title_left id finishes this screen instead of opening another one.
            case R.id.view_title_left: {
                finish();
                break;
            }
            case R.id.txt_quit_member: {
                Intent intent = new Intent(this, QuitMemberActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.customers_deleted: {
                Intent intent = new Intent(this, DeletedCustomerListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.sales_deleted: {
                Intent intent = new Intent(this, DeletedSalesListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.crmorder_deleted: {
                Intent intent = new Intent(RetrieveDataActivity.this, CrmOrderDeletedListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.crmbackpay_deleted:{
                Intent intent2 = new Intent(RetrieveDataActivity.this, CrmBackpayDeletedListActivity.class);
                startActivity(intent2);
                break;
            }
            case R.id.crmrefund_deleted: {
                Intent intent3 = new Intent(RetrieveDataActivity.this, CrmRefundDeletedListActivity.class);
                startActivity(intent3);
                break;
            }
            case R.id.workflow_deleted: {
                Intent i = new Intent(this, WorkflowDeleteListActivity.class);
                startActivity(i);
                break;
            }
            case R.id.workattendance_deleted: {
                Intent i = new Intent(this, WorkAttendanceDeleteListActivity.class );
                startActivity(i);
                break;
            }
            case R.id.expenses_deleted: {
                Intent i = new Intent(this, ExpenseDeleteListActivity.class);
                startActivity(i);
            }
        }
    }

}
