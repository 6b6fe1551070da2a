/*
 * Edits an existing approval step passed in the "data" intent extra. onCreate sets up the base
 * views and then fills them from that step, hiding the member form and keeping the step's creator
 * as the only member. Cancel and back ask for confirmation only when isModified sees a change.
 * Submit sends the member IDs, step ID, approvers and cashier to ApprovalService only when
 * something changed, and on success returns the server's first projected step, or a locally built
 * one, with RESULT_OK.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class EditExpensesAddStepActivity extends BaseExpensesAddStepActivity {

    private ApprovalStepVo stepVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_add_step);
        // initViews must come before fillForm, because fillForm writes into the forms and the
        // adapter that initViews creates.
        initViews();
        initTitleBar();
        loadStepFromIntent();
        fillForm();
    }

    public void loadStepFromIntent() {
        try {
            stepVo = (ApprovalStepVo) getIntent().getParcelableExtra("data");
            if (stepVo == null) {
                // finish does not stop onCreate, so fillForm still runs and relies on its own null
                // check.
                finish();
                AppLogger.info("BaseExpensesAddStepActivity", "vo is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void initTitleBar() {
        TitleBar.create(this, this, this, this,
                R.string.modify_approval_step,
                this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish);
    }

    public void fillForm() {
        if (stepVo != null) {
            // 流程成员不可以编辑
            memberForm.setVisibility(View.GONE);
            if (stepVo.cashier != null) {
                setCashier(stepVo.cashier);
            }
            if (stepVo.createBy != null) {
                // The owner is kept as the only member. getMemberIds sends it on submit, and it is
                // passed to the adapter through replaceApprovers.
                members.add(stepVo.createBy);
            }
            // The approvers are copied into a new list before they are handed to the adapter.
            ArrayList<Contact> list = new ArrayList<Contact>();
            if (CollectionUtils.isNotEmpty(stepVo.approvers)) {
                list.addAll(stepVo.approvers);
            }
            replaceApprovers(list);

        }
    }

    @Override
    public void onCancel() {
        // An unchanged step closes without a dialog.
        if (isModified()) {
            showExitDialog(getString(R.string.cancel_new2));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    @Override
    public void onSubmit() {
        // When nothing changed, no server call is made and the activity just finishes without
        // setting a result.
        if (isModified()) {
            showProgress(R.string.commiting);
            ApprovalService.setApprovalStepForServer(getMemberIds(), stepVo.serverId, getApprovers(),
                    cashier, new ResultCallback<ApprovalStepVo>() {

                        @Override
                        public void onSuccess(ApprovalStepVo vo, List<ApprovalStepVo> projection) {
                            onRefresh();
                            Intent intent = new Intent();
                            ApprovalStepVo vo1 = buildStepVo(stepVo.createBy);
                            intent.putExtra("data",
                                    CollectionUtils.isNotEmpty(projection) ? projection.get(0) : vo1);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(int code) {
                            // On error the activity stays open with the user's edits so they can
                            // retry or cancel.
                            onRefresh();
                            AppLogger.info("BaseExpensesAddStepActivity", "errorCode:" + code);
                            showCenterToast(new ErrorMessages().resolveErrorString(
                                    EditExpensesAddStepActivity.this, code));
                        }

                    });
        } else {
            finish();
        }
    }

    private boolean isModified() {
        // Cashiers are compared by reference, so a different Contact instance counts as a change
        // even when it describes the same person.
        boolean modify = stepVo.cashier != cashier;
        if (!modify) {
            ArrayList<Contact> list = new ArrayList<Contact>();
            list.addAll(stepAdapter.getContacts());
            // list is never null here, so a null original approver list always counts as a change
            // and the size comparison is never reached with a null list.
            boolean not_equal = (stepVo.approvers == null && list != null)
                    || (stepVo.approvers != null && list == null)
                    || (stepVo.approvers.size() != list.size());
            if (not_equal) {
                modify = true;
            } else {
                if (CollectionUtils.isNotEmpty(list)) {
                    for (int i = 0; i < list.size(); i++) {
                        // Order matters: original [A, B] against current [B, A] has equal sizes
                        // but fails at index 0, so the step counts as modified.
                        if (!list.get(i).equals(stepVo.approvers.get(i))) {
                            return true;
                        }
                    }
                }
            }
        }
        return modify;
    }
}
