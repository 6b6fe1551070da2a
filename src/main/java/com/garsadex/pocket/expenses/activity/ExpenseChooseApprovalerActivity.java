/*
 * Lets the user pick one contact to become the new approver or cashier and sends that choice to
 * the server. loadExtraContacts reads ids, texts and the role from intent extras, and
 * setupTitleBar disables the right title button. On a tap of that button, with the network up and
 * a contact selected, approverRole decides between ExpenseService.updateCashier and updateApprove.
 * Each callback switches to the UI thread, calls onRefresh, and then either finishes with
 * RESULT_OK or toasts the resolved error. refreshSelection recolors the bottom bar and fills it
 * from buildBottomHint.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.workflow.base.BaseChooseApprovalerActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 选择审批人界面
 */
public class ExpenseChooseApprovalerActivity extends BaseChooseApprovalerActivity {

    /**
     * The role is parsed from its exact constant name. ApprovalStep has no branch in
     * onTitleRightBtnClick, so a tap in that role does nothing.
     */
    public enum ApproverRole {
        ApprovalStep, Approvaler, Cashier
    };

    protected String serverId;
    protected String tipBarText;
    protected String titleText;
    protected String content;
    protected String nextTaskId;
    protected String expenseCid;

    ApproverRole approverRole = null;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Any failure while styling the title bar is printed and ignored, so the screen still
        // opens.
        try {
            titleBar.setLeftItemResource(0, R.string.cancel);
            titleBar.getRightView(0).setEnabled(false);
            if (!TextUtils.isEmpty(titleText)) {
                titleBar.setCenterText(titleText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void loadExtraContacts() {
        super.loadExtraContacts();
        try {
            Intent intent = getIntent();
            if (null != intent) {
                serverId = intent.getStringExtra("serverId");
                tipBarText = intent.getStringExtra("extra_param_tipbar_text");
                titleText = intent.getStringExtra("extra_param_title");
                content = intent.getStringExtra("extra_param_content");
                nextTaskId = intent.getStringExtra("extra_param_next_taskid");
                expenseCid = intent.getStringExtra("extra_param_cid");
                // Enum.valueOf throws when the extra is missing or does not match a constant name.
                // The catch below then leaves approverRole null, but the fields assigned above
                // keep their values.
                approverRole = ApproverRole.valueOf(intent.getStringExtra("extra_param_approvaler_change"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTitleRightBtnClick(View v) {
        // The network check comes first, so no progress dialog is shown while offline.
        if (!NetChangeReciver.isNetworkAvailable()) {
            showCenterToastById(R.string.workflow_network_failed_msg);
            return;
        }

        // With no contact selected, or a role other than Cashier or Approvaler, the tap is
        // silently ignored.
        if (selectedContact != null) {
            if (approverRole == ApproverRole.Cashier) {
                submitToCashier();
            } else if (approverRole == ApproverRole.Approvaler) {
                submitToApprover();
            }
        }
    }

    private void submitToCashier() {
        showProgress(R.string.commiting);
        // The selected contact's serverId goes in as the first argument, and the activity's
        // serverId extra as the second.
        long taskId = selectedContact.serverId;
        try {
            ExpenseService.updateCashier(taskId, serverId, new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void result, List<Void> addItem) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // onRefresh runs on both the success and the error path before the
                            // screen finishes or a toast appears.
                            onRefresh();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                }

                @Override
                public void onError(final int errCode) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onRefresh();
                            String message = new ErrorMessages().resolveErrorString(ExpenseChooseApprovalerActivity.this, errCode);
                            // An error code that resolves to an empty message produces no toast;
                            // only onRefresh runs.
                            if (!TextUtils.isEmpty(message)) {
                                showCenterToast(message);
                            }
                        }
                    });

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    showCenterToastById(R.string.action_fail);
                }
            }, 500);
        }

    }

    private void submitToApprover() {
        showProgress(R.string.commiting);
        long taskId = selectedContact.serverId;
        try {
            ExpenseService.updateApprove(taskId, serverId, new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void result, List<Void> addItem) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onRefresh();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(final int errCode) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onRefresh();
                            String message = new ErrorMessages().resolveErrorString(ExpenseChooseApprovalerActivity.this, errCode);
                            if (!TextUtils.isEmpty(message)) {
                                showCenterToast(message);
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    showCenterToastById(R.string.action_fail);
                }
            }, 500);
        }
    }

    @Override
    protected void refreshSelection() {
        // The bar is orange once a contact is selected and grey otherwise; both states take their
        // text from buildBottomHint.
        alertTextView.setTextColor(Color.WHITE);
        if (selectedContact != null) {
            alertTextView.setBackgroundColor(Color.parseColor("#ef7510"));
            alertTextView.setText(buildBottomHint());
        } else {
            alertTextView.setBackgroundColor(Color.parseColor("#757c8a"));
            alertTextView.setText(buildBottomHint());
        }
    }

    /**
     * Without a selection this returns tipBarText, which may be null. With a selection it formats
     * the contact's name into the cashier string for the Cashier role, and into the approver
     * string for any other role, including null. Any exception yields an empty string.
     */
    protected CharSequence buildBottomHint() {
        String txt = "";
        try {
            txt = tipBarText;
            if (null != selectedContact) {
                if (approverRole == ApproverRole.Cashier) {
                    txt = getString(R.string.expenses_choose_cahier_alert, selectedContact.getName());
                } else {
                    txt = getString(R.string.expenses_choose_approver_alert, selectedContact.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            txt = "";
        }
        return txt;
    }

    /**
     * new Handler() binds to the Looper of the thread that creates the activity, so the delayed
     * failure Runnables run there.
     */
    private Handler handler = new Handler();

}
