/*
 * Collects a new expense: the list header holds the title, subsidy, remark and chosen purchase
 * lines, and the rows below show the approval chain. setupViews reads the intent, builds the title
 * bar, builds the list and header, and then resetData fills the header and starts loading approval
 * steps in the background. The right title button validates input, builds an Expense, and checks
 * that every approver and the cashier exist, are not deleted and are not on leave. An invalid
 * person opens the approver chooser with request code 1001; otherwise a confirmation dialog shows
 * the total and then calls ExpenseService.createExpense. Request code 1000 brings back re-chosen
 * purchase lines. EditExpensesActivity reuses this flow through the protected members.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseChooseListActivity;
import com.garsadex.pocket.expenses.adapter.ApprovalStepAdapter;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.expenses.vo.SelfApprovalStepVo;
import com.garsadex.pocket.expenses.wedgit.CreateExpensesHeaderView;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.TwoButtonDialog;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 创建工作流
 */
public class CreateExpensesActivity extends BaseExpensesActivity {

    protected CreateExpensesHeaderView headerView;
    protected ListView listView;
    protected ApprovalStepAdapter approvalAdapter;
    /**
     * Set when loadApprovalSteps succeeds; while it is null, checkApprovers returns false and
     * pressing submit does nothing visible.
     */
    protected ApprovalStepVo approvalStep;

    /**
     * Rows of the approval list, in this order: the current user first, then each approver.
     */
    protected LinkedList<ApprovalStepAdapter.ApprovalStepEntity> approvalEntities = new LinkedList<ApprovalStepAdapter.ApprovalStepEntity>();

    //header
    protected ArrayList<PurchaseLineVo> selectedLines = new ArrayList<>();
    /**
     * Filled by EditExpensesActivity with the lines loaded from the server and passed to the
     * purchase chooser as the old selection.
     */
    protected ArrayList<PurchaseLineVo> initialLines = new ArrayList<>();  //原始数据

    /**
     * Rebuilt on each submit attempt that passes header validation; it is also sent to the
     * approver chooser.
     */
    protected Expense expense = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window when the keyboard opens, so the header's input fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.expenses_create_activity);
        setupViews();
    }

    /**
     * The order matters: loadData creates headerView and approvalAdapter, and resetData uses both
     * right after.
     */
    protected void setupViews() {
        readIntentExtras();
        createTitleBar();
        loadData();
        resetData();
        setTitleText(getString(R.string.create_expenses_title));
    }

    protected void readIntentExtras() {
        if (getIntent() != null) {
            // Null when the extra is absent; resetData then replaces it with an empty list.
            selectedLines = getIntent().getParcelableArrayListExtra(PurchaseChooseListActivity.chooseItemsExtraKey);
        }
    }

    @Override
    protected void loadData() {
        approvalAdapter = new ApprovalStepAdapter(this, approvalEntities);
        listView = (ListView) findViewById(R.id.plv_create_list);
        headerView = new CreateExpensesHeaderView(CreateExpensesActivity.this);
        headerView.setBackgroundColor(getResources().getColor(R.color.activity_bg2));
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(approvalAdapter);

    }

    @Override
    public void onBackPressed() {
        // Back goes through the same cancel confirmation as the title's left button.
        onLeftClick(null);
    }


    @Override
    protected void onLeftClick(View v) {
        final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.is_cancel_create));
        builder.setPositiveText(getString(R.string.yes));
        builder.setNegativeText(getString(R.string.no));
        builder.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                finish();
                ActivityUtils.onActivityFinish(CreateExpensesActivity.this);
            }
        });
        builder.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    protected void onRightClick(View v) {
        // Nothing is built or checked unless the header input validates.
        boolean isValidate = headerView.validateInput();
        if (isValidate) {
            expense = new Expense();
            expense.title = headerView.getTitle();
            expense.remark = headerView.getRemark();
            expense.totalAmount = headerView.getTotalMoney();
            expense.purchases = PurchaseLineVo.PurchaseLineFactory.toPurchases(selectedLines);
            try {
                // An unparsable subsidy is only logged; assistance keeps whatever value the new
                // Expense started with.
                expense.assistance = Double.parseDouble(headerView.getSubsidy());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // On failure checkApprovers has already opened the approver chooser, so no dialog is
            // shown here.
            boolean isValidateSuccess = checkApprovers();
            if (isValidateSuccess) {
                showTotalConfirmDialog();
            }
        }

    }

    protected void showTotalConfirmDialog() {
        final TwoButtonDialog dialog = new TwoButtonDialog(CreateExpensesActivity.this);


        View mainView = LayoutInflater.from(this).inflate(R.layout.expenses_dialog_msg_layout, null);
        TextView totalMoneyText = (TextView) mainView.findViewById(R.id.tv_msg);
        dialog.setCustomView(mainView);

        // The amount shown is the header total plus assistance, formatted by formatAmount with the
        // yuan unit appended; for example, a total of 120.5 with a 30 subsidy shows 150.5.
        dialog.getMessageView().setText(buildTotalMoneyText(getString(R.string.expenses_create_total_money_hint),
                " " + ExpenseWorkflowUtils.formatAmount(headerView.getTotalMoney() + expense.assistance) + getString(R.string.unit_yuan)
        ));
        dialog.setTitleVisibility(View.GONE);
        dialog.setLeftText(R.string.cancel);
        dialog.setRightText(R.string.ok);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitExpense();
            }
        });
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Colors the prefix black and the rest orange. For example, a 6-char prefix in a 14-char
     * summary gets spans over 0–6 and 6–14. Any exception yields null.
     */
    private SpannableStringBuilder buildTotalMoneyText(String prefix, String surffix) {
        SpannableStringBuilder spanBuilder = null;
        try {
            // 内容
            String summary = prefix + surffix;
            spanBuilder = new SpannableStringBuilder(summary);

            ForegroundColorSpan span0 = new ForegroundColorSpan(getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
            spanBuilder.setSpan(span0, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.expenses_ff7f00));
            spanBuilder.setSpan(span1, prefix.length(), summary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
            spanBuilder = null;
        }
        return spanBuilder;
    }

    protected void submitExpense() {
        // Both callbacks run onRefresh on the UI thread after this progress is shown.
        showProgress(R.string.commiting);
        ExpenseService.createExpense(expense, new ResultCallback<Expense>() {
            @Override
            public void onSuccess(final Expense expense, List<Expense> otherExpenses) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        // A null expense on success leaves the screen open, with only the progress
                        // cleared.
                        if (expense != null) {
                            Intent intent = new Intent(CreateExpensesActivity.this, ExpensesApplyFinishActivity.class);
                            // With CLEAR_TOP and SINGLE_TOP, an ExpensesApplyFinishActivity
                            // already in the task is reused, and everything above it is cleared.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("extra_expense_serverid", expense.serverId);
                            startActivity(intent);
                            CreateExpensesActivity.this.finish();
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
                        String msg = new ErrorMessages().resolveErrorString(CreateExpensesActivity.this, errorCode);
                        // An error code that resolves to an empty message shows no toast.
                        if (!TextUtils.isEmpty(msg)) {
                            showCenterToast(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Empties the approval rows, fills the header with blank text fields and the current lines,
     * wires the purchase-line editor, and then starts the approval load.
     */
    protected void resetData() {

        if (approvalEntities == null) {
            approvalEntities = new LinkedList<>();
        }
        approvalEntities.clear();

        if (selectedLines == null) {
            selectedLines = new ArrayList<>();
        }
        headerView.fillValues("", "", "", selectedLines);
        headerView.setOnChangeRecordListener(new CreateExpensesHeaderView.OnRecordChangeListener() {
            @Override
            public void onRecordChanged() {
                // Opens the purchase chooser in EDIT mode with the current lines; its result
                // returns under request code 1000.
                Intent intent = new Intent(CreateExpensesActivity.this, PurchaseChooseListActivity.class);
                intent.putExtra(PurchaseChooseListActivity.modelExtraKey, EditAction.EDIT.name());
                intent.putExtra(PurchaseChooseListActivity.chooseItemsExtraKey, selectedLines);
                startActivityForResult(intent, 1000);
            }
        });
        loadApprovalSteps();

    }

    protected void loadApprovalSteps() {
        // Tries the network first and falls back to the local copy when the network result or its
        // data is null; any exception gives a null result.
        new BackgroundTask2<Object, Class, OnReturnResultWithCode<SelfApprovalStepVo>>() {

            @Override
            protected OnReturnResultWithCode<SelfApprovalStepVo> doInBackground(Object... objects) {
                OnReturnResultWithCode<SelfApprovalStepVo> result;
                try {
                    result = ApprovalService.getSelfApprovalStepsNet();
                    if (result == null || result.data == null) {
                        result = ApprovalService.getSelfApprovalStepsLocal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<SelfApprovalStepVo> result) {
                super.onPostExecute(result);
                // Every level must be non-null, or the list is left unchanged and approvalStep
                // stays null.
                if (result != null && result.data != null && result.data.approvalStep != null && result.data.approvalStep.approvers != null) {
                    approvalStep = result.data.approvalStep;
                    for (Contact each : approvalStep.approvers) {
                        ApprovalStepAdapter.ApprovalStepEntity entity = new ApprovalStepAdapter.ApprovalStepEntity();
                        entity.contact = each;
                        entity.checked = false;
                        approvalEntities.add(entity);
                    }
                    // The current user is added at the head after the approvers; for example,
                    // approvers A, B give the rows [me, A, B].
                    ApprovalStepAdapter.ApprovalStepEntity mine = new ApprovalStepAdapter.ApprovalStepEntity();
                    mine.contact = MoaApplication.getInstance2().getCurrentContact();
                    mine.checked = false;
                    approvalEntities.addFirst(mine);
                    if (approvalStep.cashier != null) {
                    }
                    approvalAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 replaces the selected lines, sorts them by their natural order when any
        // exist, and refills the header with blank text fields, as resetData does.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            selectedLines = data.getParcelableArrayListExtra(PurchaseChooseListActivity.chooseItemsExtraKey);
            if (selectedLines != null && selectedLines.size() > 0) {
                Collections.sort(selectedLines);
            }
            headerView.fillValues("", "", "", selectedLines);
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Returns false at the first invalid approver after opening the chooser for that person; the
     * cashier is checked only when all approvers pass, and a null cashier counts as invalid.
     */
    protected boolean checkApprovers() {
        boolean result = false;
        if (approvalStep == null) {
            result = false;
        } else {
            if (approvalStep.approvers != null) {
                for (Contact each : approvalStep.approvers) {
                    if (isInvalidApprover(each)) {
                        chooseApprover(each, false);
                        return false;
                    }
                }

            }
            if (isInvalidApprover(approvalStep.cashier)) {
                chooseApprover(approvalStep.cashier, true);

                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    protected boolean isInvalidApprover(Contact contact) {
        // A person is invalid when missing, marked deleted, or on leave.
        return contact == null || contact.isDelete == IsDelete.YES || contact.workStatus == WorkStatus.LEAVE;
    }

    protected void chooseApprover(Contact currentApprover, boolean isCashier) {
        Intent intent = new Intent(this, ExpenseChooseApprovalerListActivity.class);
        intent.putExtra("extra_param_title", getString(R.string.select_approval_person));
        intent.putExtra("extra_param_approvaler_change", ExpenseChooseApprovalerActivity.ApproverRole.ApprovalStep.name());
        intent.putExtra("extra_param_approval_step_vo", approvalStep);
        intent.putExtra("extra_param_expense", expense);

        // The tip text depends on the role; when the person has a name, a variant quoting that
        // name is used.
        if (!isCashier) {
            String tipMsg = getString(R.string.expenses_choose_approver_tip);
            if (currentApprover != null && !TextUtils.isEmpty(currentApprover.name)) {
                tipMsg = getString(R.string.expenses_choose_approver_tip2, "\"" + currentApprover.name + "\"");
            }
            intent.putExtra("extra_param_tipbar_text", tipMsg);

        } else {
            String tipMsg = getString(R.string.expenses_choose_cahier_tip);
            if (currentApprover != null && !TextUtils.isEmpty(currentApprover.name)) {
                tipMsg = getString(R.string.expenses_choose_cahier_tip2, "\"" + currentApprover.name + "\"");
            }
            intent.putExtra("extra_param_tipbar_text", tipMsg);
        }
        startActivityForResult(intent, 1001);
    }


}
