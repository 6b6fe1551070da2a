/*
 * Reuses the create screen to edit an existing expense, identified by the "extra_expense_serverid"
 * extra. resetData fetches the expense detail in the background. onExpenseDetailLoaded then
 * rebuilds the Expense with that server id, purchase lines, title, remark and subsidy, fills the
 * header, and keeps a copy of the loaded lines. fillApprovalSteps builds the approval chain from
 * the detail's activity records, with the applicant set as cashier. Submitting goes through the
 * inherited validation and confirmation dialog and then calls modifyExpense; the back button
 * leaves without asking.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseChooseListActivity;
import com.garsadex.pocket.expenses.adapter.ApprovalStepAdapter;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.expenses.wedgit.CreateExpensesHeaderView;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 编辑申请页
 */
public class EditExpensesActivity extends CreateExpensesActivity {

    /**
     * Used both for the detail fetch and as the serverId of the rebuilt Expense.
     */
    private String expenseServerId;
    private ExpenseDetailVo expenseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Same order as the parent, since resetData needs the header and adapter that loadData
     * creates; only the title text differs.
     */
    @Override
    protected void setupViews() {
        readIntentExtras();
        createTitleBar();
        loadData();
        resetData();
        setTitleText(getString(R.string.edit_expenses_title));
    }

    /**
     * selectedLines is not read from the intent here; it stays the parent's empty list until the
     * detail loads.
     */
    protected void readIntentExtras() {
        if (getIntent() != null) {
            expenseServerId = getIntent().getStringExtra("extra_expense_serverid");
        }
    }


    @Override
    protected void onLeftClick(View v) {
        // Unlike the create screen, closing needs no confirmation.
        finish();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    protected void onRightClick(View v) {
        // expense stays null until the detail arrives with data, so taps before that are ignored.
        if (expense != null) {
            boolean isValidate = headerView.validateInput();
            if (isValidate) {
                // Updates the loaded Expense in place, so its serverId is kept for modifyExpense.
                expense.title = headerView.getTitle();
                expense.remark = headerView.getRemark();
                expense.totalAmount = headerView.getTotalMoney();
                expense.purchases = PurchaseLineVo.PurchaseLineFactory.toPurchases(selectedLines);
                try {
                    expense.assistance =  Double.parseDouble(headerView.getSubsidy());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                boolean isValidateSuccess = checkApprovers();
                if (isValidateSuccess) {
                    showTotalConfirmDialog();
                }
            }
        }

    }

    @Override
    protected void submitExpense() {
        showProgress(R.string.commiting);
        ExpenseService.modifyExpense(expense, new ResultCallback<Expense>() {
            @Override
            public void onSuccess(final Expense expense, List<Expense> otherExpenses) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        if (expense != null) {
                            Intent intent = new Intent(EditExpensesActivity.this, ExpensesApplyFinishActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("extra_expense_serverid", expense.serverId);
                            startActivity(intent);
                            EditExpensesActivity.this.finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        String msg = new ErrorMessages().resolveErrorString(EditExpensesActivity.this, errorCode);
                        if (!TextUtils.isEmpty(msg)) {
                            showCenterToast(msg);
                        }
                    }
                });
            }
        });
    }

    protected void resetData() {

        if (approvalEntities == null) {
            approvalEntities = new LinkedList<>();
        }
        approvalEntities.clear();
        // The list is refreshed right after clearing, so stale rows disappear before the reload.
        approvalAdapter.notifyDataSetChanged();

        if (selectedLines == null) {
            selectedLines = new ArrayList<>();
        }
        headerView.fillValues("", "", "", selectedLines);
        headerView.setOnChangeRecordListener(new CreateExpensesHeaderView.OnRecordChangeListener() {
            @Override
            public void onRecordChanged() {
                Intent intent = new Intent(EditExpensesActivity.this, PurchaseChooseListActivity.class);
                intent.putExtra(PurchaseChooseListActivity.modelExtraKey, EditAction.EDIT.name());
                intent.putExtra(PurchaseChooseListActivity.chooseItemsExtraKey, selectedLines);
                // Unlike the create flow, the chooser also gets the lines as first loaded and a
                // flag marking it as called from editing.
                intent.putExtra(PurchaseChooseListActivity.oldChooseItemsExtraKey, initialLines);
                intent.putExtra(PurchaseChooseListActivity.fromEditExtraKey, true);
                startActivityForResult(intent, 1000);
            }
        });
        // The list stays hidden until the detail result is applied.
        listView.setVisibility(View.GONE);
        new BackgroundTask2<Object, Class, OnReturnResultWithCode<ExpenseDetailVo>>() {
            @Override
            protected void onPreExecute() {
                showError("");
            }

            @Override
            protected OnReturnResultWithCode<ExpenseDetailVo> doInBackground(Object... objects) {
                OnReturnResultWithCode<ExpenseDetailVo> result = null;
                try {
                    result = ExpenseService.getExpenseDetail(expenseServerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<ExpenseDetailVo> result) {
                // A null result, which happens after an exception, is dropped and the list stays
                // hidden.
                if (result != null) {
                    expenseDetail = result.data;
                    String errorMsg = new ErrorMessages().resolveErrorString(EditExpensesActivity.this, result.errorCode);
                    onExpenseDetailLoaded(result.errorCode, errorMsg, expenseDetail);
                }
            }
        }.execute();

    }

    private void onExpenseDetailLoaded(int errorCode, String errorMsg, ExpenseDetailVo result) {
        if (!isFinishing() && !isActivityDestroyed()) {
            onRefresh();
            listView.setVisibility(View.VISIBLE);
            // The outcome depends on the network state when the result is applied, not only on the
            // result; offline shows the null view.
            if (NetChangeReciver.isNetworkAvailable()) {
                if (result != null) {
                    expense = new Expense();
                    expense.serverId = expenseServerId;
                    if (result.purchaseLines != null) {
                        // Lines are rebuilt through the converter; when purchaseLines is null,
                        // selectedLines keeps its previous value.
                        selectedLines = new ArrayList<>();
                        for (ExpenseDetailVo.ExpenseLine each : result.purchaseLines) {
                            selectedLines.add(ExpenseDetailVo.ExpenseDetailConverter.toPurchaseLine(each));
                        }
                    }
                    expense.title = result.reimTitle;
                    expense.remark = result.remark;
                    String subsidy = "";
                    try {
                        expense.assistance = result.assistance;
                        // The header gets the subsidy as a string formatted by formatAmountSimple,
                        // while expense keeps the numeric value.
                        subsidy = ExpenseWorkflowUtils.formatAmountSimple(result.assistance);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    headerView.fillValues(expense.title, subsidy, expense.remark, selectedLines);
                    if (selectedLines != null && selectedLines.size() > 0) {
                        // A copy of the lines as loaded, which the purchase chooser receives as
                        // the old selection.
                        initialLines.addAll(selectedLines);
                    }
                } else {
                    // Missing data shows the resolved error; fillApprovalSteps then does nothing
                    // for a null result.
                    showCenterToast(errorMsg);
                }
                fillApprovalSteps(result);
            } else {
                showNullView();
            }
        }
    }

    /**
     * Each activity record's creator becomes both an approver and a row, in order, with the
     * current user placed first. For example, records by A and B give rows [me, A, B], approvers
     * [A, B], and the applicant as cashier.
     */
    protected void fillApprovalSteps(ExpenseDetailVo result) {
        if (result != null && result.activityExts != null) {
            approvalStep = new ApprovalStepVo();
            approvalStep.approvers = new ArrayList<>();
            for (ExpenseDetailVo.ActExt each : result.activityExts) {
                ApprovalStepAdapter.ApprovalStepEntity approvalEntity = new ApprovalStepAdapter.ApprovalStepEntity();
                approvalEntity.contact = each.createBy;
                approvalEntity.checked = false;
                approvalEntities.add(approvalEntity);
                approvalStep.approvers.add(each.createBy);
            }
            ApprovalStepAdapter.ApprovalStepEntity mine = new ApprovalStepAdapter.ApprovalStepEntity();
            mine.contact = MoaApplication.getInstance2().getCurrentContact();
            mine.checked = false;
            approvalEntities.addFirst(mine);

            approvalStep.cashier = result.applicant;
            approvalAdapter.notifyDataSetChanged();
        }

    }


}
