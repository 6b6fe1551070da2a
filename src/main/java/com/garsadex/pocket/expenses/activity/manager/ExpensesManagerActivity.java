/*
 * Menu screen with two entries: the expense-type row opens ExpensesTypeActivity, and the
 * approval-step row goes through ExpenseNavigator.openApprovalSteps. The title bar's left button
 * closes the screen. All three clicks arrive at the single onClick, which switches on the view id.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 费用管理菜单
 */
public class ExpensesManagerActivity extends BaseFragmentActivity implements View.OnClickListener {
    public TextImageNormalForm expenseTypeItem;// 费用类型
    public TextImageNormalForm expenseStepItem;// 费用审批步长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_manager);
        initViews();
    }

    private void initViews() {
        // The activity is passed as the click listener, so the back button's view_title_left id is
        // handled in onClick.
        TitleBar.create(this, this, this, this, R.string.expense_manager_title, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        expenseTypeItem = (TextImageNormalForm) findViewById(R.id.tfv_expense_type);
        expenseStepItem = (TextImageNormalForm) findViewById(R.id.tfv_expense_step);
        expenseTypeItem.setOnClickListener(this);
        expenseStepItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.tfv_expense_type:
                // Started without a request code, so no result comes back to this screen.
                startActivity(new Intent(ExpensesManagerActivity.this, ExpensesTypeActivity.class));
                break;
            case R.id.tfv_expense_step:
                ExpenseNavigator.openApprovalSteps(this);
                break;
            default:
                break;
        }
    }
}
