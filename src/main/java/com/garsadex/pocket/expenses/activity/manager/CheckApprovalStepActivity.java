/*
 * Shows whether an expense approval workflow is configured and what the user can do next. onCreate
 * binds the content view's button, builds the title bar, then looks up the workflow through
 * ExpenseWorkflowUtils. With no workflow the view prompts the user to set one up, and the button
 * opens MyExpensesStepActivity. With a workflow the view shows an approval message naming the
 * admin, first with the default admin string and then with the name from a background lookup, and
 * the button opens that workflow's approval screen. Both button paths finish this activity.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.expenses.activity.MyExpensesStepActivity;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

public class CheckApprovalStepActivity extends BaseExpensesActivity implements View.OnClickListener {

    PublicUnModifyPermissionView permissionView;

    private WorkflowEntity workflow;
    /**
     * Replaced in onCreate by the default admin string, and replaced again with the real name if
     * the background lookup finds one.
     */
    private String adminName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_approval_step_activity);
        adminName = getString(R.string.admin);
        loadData();
        createTitleBar();
        initStepView();
    }

    /**
     * Looks up the admin off the main thread and updates the message when the lookup returns;
     * until then the default name is shown.
     */
    private void fetchAdmin() {
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object... params) {
                return loadAdmin(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showAdmin((Contact)result);
            }

            protected Contact loadAdmin(Object... params) {
                Contact mAdmin = null;
                try {
                    // Tries the holder of the expense-management privilege first and falls back to
                    // the contact database only when that returns null.
                    mAdmin = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_EXPENSE);
                    AppLogger.info("CheckApprovalStepActivity", "MpService.getVerifier----->mAdmin=" + mAdmin);
                    if (mAdmin == null) {
                        // 未取到管理员时，直接从数据库读取
                        mAdmin = new ContactDaoImpl().findAdmin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during either lookup yields null, which leaves the default
                    // admin text in place.
                    mAdmin = null;
                }
                return mAdmin;
            }

            protected void showAdmin(Contact contact) {
                // The task can finish after the user has left, so the view is touched only while
                // the activity is still alive.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (contact != null) {
                    adminName = contact.getName();
                    permissionView.setContent(getString(R.string.expenses_step_approval2,adminName));
                    permissionView.setButtonText(R.string.look_approval_statue);
                }
            }
        }.execute();
    }

    /**
     * loadData only binds the button. It runs before createTitleBar and initStepView, so the listener is
     * set before any content is shown.
     */
    @Override
    protected void loadData() {
        permissionView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
        permissionView.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // workflow is read when the button is clicked, not when the listener is bound, so
                // it already holds the value that initStepView set.
                if (workflow != null) {
                    IntentManager.WorkflowIntents.startWorkFlowApproval(CheckApprovalStepActivity.this,
                            workflow);
                    finish();
                }else{
                    Intent intent = new Intent(CheckApprovalStepActivity.this, MyExpensesStepActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void createTitleBar() {
        titleBar = TitleBar.create(this, this, this, this,
                R.string.set_expenses_step, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                finish();
                                break;
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
    }

    private void initStepView() {
        // A null result means no approval workflow exists yet, and the screen switches to the
        // setup prompt.
        workflow = ExpenseWorkflowUtils.getExpenseApplyProcess(this);
        if (workflow == null) {
            AppLogger.info("CheckApprovalStepActivity", "entity is null");
            permissionView.setHintText(R.string.fir_set_expenses_step);
            permissionView.setButtonText(R.string.go_to_set);
            // 0 equals View.VISIBLE.
            permissionView.setContentVisibility(0);
        } else {
            AppLogger.info("CheckApprovalStepActivity", workflow.toString());
            // Started before the synchronous text below is set; the lookup result is posted later
            // on the main thread, so the fetched name replaces the default one.
            fetchAdmin();
            permissionView.setContentVisibility(0);
            permissionView.setImageResource(R.drawable.tip_smiler);
            permissionView.setContent(getString(R.string.expenses_step_approval2,adminName));
            permissionView.setButtonText(R.string.look_approval_statue);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

}
