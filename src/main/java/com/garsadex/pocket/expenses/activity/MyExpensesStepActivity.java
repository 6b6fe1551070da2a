/*
 * Edits the current user's own expense approval chain, made up of a cashier and approvers.
 * onCreate makes a single-thread executor and builds the views and title bar. loadApprovalStep
 * then reads the locally stored step and the manager privilege off the main thread and applies
 * them through refreshUi on the UI thread. A separate background task looks up the admin contact
 * and whether colleague steps exist, which shows or hides the "use other" entry. originalStep
 * snapshots the loaded step so hasUnsavedChanges can compare it with buildCurrentStep on cancel or
 * back. onSubmit saves directly for managers or passes the built step to
 * SubmitApprovalStepActivity; both child screens report back through onActivityResult.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.expenses.activity.manager.BaseExpensesAddStepActivity;
import com.garsadex.pocket.expenses.activity.manager.SubmitApprovalStepActivity;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.vo.SelfApprovalStepVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的报销审批流
 */
public class MyExpensesStepActivity extends BaseExpensesAddStepActivity implements View.OnClickListener {
	/**
	 * Request codes telling onActivityResult whether the colleague-step picker or the submit
	 * screen returned.
	 */
	private static final int REQ_CODE_STEP = 1000;
	private static final int REQ_CODE_SUBMIT_STEP = 1001;
	/**
	 * Working step shown by refreshUi; replaced by the local load or by a colleague's step picked
	 * in the child screen.
	 */
	private ApprovalStepVo approvalStep;
	private ApprovalStepVo originalStep; // 加载时的审批流
	private View useOtherView;
	private ExecutorService executor;
	/**
	 * Filled by the background admin lookup and forwarded to the submit screen; stays null if the
	 * lookup fails or has not finished.
	 */
	private String adminName;
	/**
	 * Written on the background thread and read in onPostExecute to toggle the "use other" entry.
	 */
	private boolean showOtherView;
	private boolean isManager = false; // 自己是不是管理员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_expenses_step);
		// One worker thread runs submitted tasks in order; it is shut down in onDestroy.
		executor = Executors.newSingleThreadScheduledExecutor();
		initViews();
		initTitleBar();
		initExtras();
		// Needs the executor and the views set up first, since its UI-thread half calls refreshUi,
		// which touches the forms and title bar.
		loadApprovalStep();
		new BackgroundTask<Object, Object, Contact>() {

			@Override
			protected Contact doInBackground(Object... params) {
				Contact result = null;
				ContactDaoImpl dao = new ContactDaoImpl();
				try {
					result = dao.findAdmin();
					showOtherView = ApprovalService.hasWorkmateApprovalStep();
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Contact result) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				if (result != null) {
					adminName = result.getName();
				}
				// The entry is shown only when colleague steps exist; a failed lookup keeps
				// showOtherView at its default false.
				useOtherView.setVisibility(showOtherView ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// shutdown stops new submissions but lets a running load finish.
			if (executor != null && !executor.isShutdown()) {
				executor.shutdown();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 使用其他审批流
		if (v.getId() == R.id.use_other) {
			Intent intent = new Intent(this, ExpensesStepUseOthersActivity.class);
			// The picked step comes back under REQ_CODE_STEP and replaces approvalStep in
			// onActivityResult.
			startActivityForResult(intent, REQ_CODE_STEP);
		}
	}

	/**
	 * 加载审批流
	 */
	private void loadApprovalStep() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final OnReturnResultWithCode<SelfApprovalStepVo> result = ApprovalService.getSelfApprovalStepsLocal();
				// The privilege check also runs on the worker, and its value selects the title bar
				// text and the submit path.
				isManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_EXPENSE);
				AppLogger.info("BaseExpensesAddStepActivity", "isAdmin=" + isManager);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On a load error only the code is logged and refreshUi is not called.
						if (result.error) {
							AppLogger.info("BaseExpensesAddStepActivity", "load data err:" + result.code);
						} else {
							// 获取已有的审批流
							if (result.data != null && ((SelfApprovalStepVo) result.data).approvalStep != null) {
								approvalStep = ((SelfApprovalStepVo) result.data).approvalStep;

								// Snapshot built as a separate object holding the same cashier,
								// creator and approver contacts, for later comparison in
								// hasUnsavedChanges.
								originalStep = new ApprovalStepVo();
								originalStep.cashier = approvalStep.cashier;
								originalStep.createBy = approvalStep.createBy;
								if (CollectionUtils.isNotEmpty(approvalStep.approvers)) {
									originalStep.approvers.addAll(approvalStep.approvers);
								}
							}
							// 自己没有设置过审批流，则只添加自己
							else {
								// Here originalStep stays null, so hasUnsavedChanges counts any
								// chosen cashier or added approver as a change.
								approvalStep = new ApprovalStepVo();
								approvalStep.createBy = MoaApplication.getInstance2().getCurrentContact();
							}
							refreshUi();
						}
					}
				});
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		// 使用同事的审批流
		useOtherView = findViewById(R.id.use_other);
		useOtherView.setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		// Starts with "next step" on the right; refreshUi switches it to "finish" for managers
		// once the privilege is known.
		titleBar = TitleBar.create(this, this, this, this, R.string.edit_expenses_step, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.next_step);
	}

	public void initExtras() {

	}

	/**
	 * 刷新UI
	 */
	public void refreshUi() {
		// Copies the cashier into the base-class field, resets the member list to just the creator
		// and hides the member form.
		cashier = approvalStep.cashier;
		members.clear();
		members.add(approvalStep.createBy);
		memberForm.setVisibility(View.GONE);
		if (cashier != null) {
			this.setCashier(cashier);
		} else {
			this.cashierForm.setValueHint(getString(R.string.request));
		}

		// 审批人
		ArrayList<Contact> approvers = new ArrayList<Contact>();
		if (CollectionUtils.isNotEmpty(approvalStep.approvers)) {
			approvers.addAll(approvalStep.approvers);
		}
		// Approvers are copied into a new list before being handed to replaceApprovers.
		replaceApprovers(approvers);

		// 管理员
		if (isManager) {
			titleBar.setRightItemResource(0, R.string.finish);
		}
		// 普通成员
		else {
			titleBar.setRightItemResource(0, R.string.next_step);
		}
	}

	@Override
	public void onCancel() {
		if (hasUnsavedChanges()) {
			showExitDialog(getString(R.string.cancel_new2));
		} else {
			finish();
		}
	}

	/**
	 * 判断步骤是否已经修改
	 */
	private boolean hasUnsavedChanges() {
		// With a loaded step, the creator and cashier count as changed only when the new value is
		// non-null and differs; approvers are compared with CollectionUtils.isSame.
		ApprovalStepVo newStep = buildCurrentStep();
		// Without a loaded step, choosing a cashier or adding any approver counts as a change.
		if (originalStep == null && (cashier != null || CollectionUtils.isNotEmpty(newStep.approvers))) {
			return true;
		} else if (originalStep != null
				&& ((newStep.createBy != null && !newStep.createBy.equals(originalStep.createBy))
						|| (newStep.cashier != null && !newStep.cashier.equals(originalStep.cashier)) || !CollectionUtils.isSame(newStep.approvers,
							originalStep.approvers))) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		onCancel();
	}

	/**
	 * 构建步骤
	 */
	private ApprovalStepVo buildCurrentStep() {
		ApprovalStepVo vo = new ApprovalStepVo();
		if (approvalStep != null) {
			// Keeps the loaded step's server id; the creator is always the current contact, and
			// the cashier and approvers come from the form state.
			vo.serverId = approvalStep.serverId;
		}
		vo.createBy = MoaApplication.getInstance2().getCurrentContact();
		vo.cashier = cashier;
		vo.approvers = getApprovers();

		return vo;
	}

	@Override
	public void onSubmit() {
		// 管理员
		if (isManager) {
			showProgress(R.string.commiting);
			// The first argument is true only when the first group's serverId is 1; on success the
			// returned steps are sent back under the key "MyExpensesStepActivity" with RESULT_OK
			// and the screen closes.
			ApprovalService.setManagerApprovalStep(CollectionUtils.isNotEmpty(groups) && groups.get(0).serverId == 1L, getMemberIds(),
					getApprovers(), cashier, new ResultCallback<ApprovalStepVo>() {

						@Override
						public void onSuccess(ApprovalStepVo result, List<ApprovalStepVo> resultList) {
							onRefresh();
							Intent retIntent = new Intent();
							ArrayList<ApprovalStepVo> contacts = new ArrayList<ApprovalStepVo>();
							contacts.addAll(resultList);
							retIntent.putParcelableArrayListExtra("MyExpensesStepActivity", contacts);
							setResult(RESULT_OK, retIntent);
							finish();
						}

						@Override
						public void onError(int errCode) {
							onRefresh();
							AppLogger.info("BaseExpensesAddStepActivity", "errorCode:" + errCode);
							// On failure the screen stays open and shows a message resolved from
							// the error code.
							showCenterToast(new ErrorMessages().resolveErrorString(MyExpensesStepActivity.this, errCode));
						}
					});
		}
		// 普通成员
		else {
			// 进入提交员工审批流界面
			Intent intent = new Intent(this, SubmitApprovalStepActivity.class);
			// Non-managers continue in the submit screen with the built step; a RESULT_OK from it
			// closes this screen too.
			intent.putExtra("data_admin_name", adminName);
			intent.putExtra("data", buildCurrentStep());
			startActivityForResult(intent, MyExpensesStepActivity.REQ_CODE_SUBMIT_STEP);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without RESULT_OK or without data are ignored, so cancelling a child screen
		// leaves the current state unchanged.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQ_CODE_STEP) {
				approvalStep = (ApprovalStepVo) data.getParcelableExtra("MyExpensesStepActivity");
				// The picked colleague step is taken over as the current user's own; originalStep
				// is not changed, so the switch counts as an unsaved change.
				approvalStep.createBy = MoaApplication.getInstance2().getCurrentContact();
				refreshUi();
			} else if (requestCode == REQ_CODE_SUBMIT_STEP) {
				finish();
			}
		}
	}

}
