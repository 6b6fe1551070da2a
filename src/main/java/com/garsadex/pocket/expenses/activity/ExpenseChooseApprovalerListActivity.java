/*
 * Submits a whole expense together with its approval chain, rather than changing a single person.
 * loadExtraContacts takes ApprovalStepVo and Expense parcelables and finishes if either is
 * missing. syncApproverList mirrors the step's non-null approvers into the shared MoaApplication
 * contact list when any chain member is unavailable (null, deleted or on leave). On submit, an
 * invalid chain first has its first unavailable approver, or else the cashier, replaced by the
 * selected contact, and the selection is cleared. validateApprovalChain then re-checks: if every
 * member is usable, submitApproval creates or modifies the expense and opens
 * ExpensesApplyFinishActivity; otherwise the tip bar names the blocking person and the submit
 * button is disabled.
 */
package com.garsadex.pocket.expenses.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ExpenseChooseApprovalerListActivity extends ExpenseChooseApprovalerActivity {
	/** 传入的参数 */
	private ApprovalStepVo approvalStep;

	private Expense expense;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void loadExtraContacts() {
		super.loadExtraContacts();
		try {
			Intent intent = getIntent();
			if (null != intent) {
				approvalStep = intent.getParcelableExtra("extra_param_approval_step_vo");
				expense = intent.getParcelableExtra("extra_param_expense");
			}
			// finish() only schedules the close; execution continues into syncApproverList, which
			// tolerates a null approvalStep.
			if (approvalStep == null || expense == null) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try, so the shared list and the adapters are synced even when extra
		// parsing failed.
		syncApproverList();
	}

	/** 初始化候选人列表 */
	private void syncApproverList() {
		if (approvalStep != null) {
			if (approvalStep.approvers == null) {
				approvalStep.approvers = new ArrayList<Contact>();
			}
			// The shared list is cleared every time and refilled only when the chain has an
			// unavailable member, so a fully valid chain leaves it empty.
			MoaApplication.getContactsStatic().clear();
			ArrayList<Contact> realcontactList = new ArrayList<Contact>();
			boolean hasInvalid = false;
			// For example, approvers [A, null, B] give realcontactList [A, B]; the null entry
			// alone sets hasInvalid, so A and B go into the shared list.
			for (Contact c : approvalStep.approvers) {
				if (c != null) {
					realcontactList.add(c);
				}
				hasInvalid = isUnavailableContact(c) ? true : hasInvalid;
			}
			// 有非法联系人的时候，把非空的联系人放入联系人列表
			if (hasInvalid) {
				MoaApplication.getContactsStatic().addAll(realcontactList);
			}
		}
		// Refreshes whichever choose fragments and adapters exist, because the shared list may
		// have just changed.
		if (primaryChooseFragment != null && primaryChooseFragment.getAdapter() != null) {
			primaryChooseFragment.getAdapter().notifyDataSetChanged();
		}
		if (secondaryChooseFragment != null && secondaryChooseFragment.getAdapter() != null) {
			secondaryChooseFragment.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onObjectSelected(Object item) {
		super.onObjectSelected(item);
	}

	@Override
	public void onTitleRightBtnClick(View v) {
		if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.workflow_network_failed_msg);
			return;
		}
		if (!isApprovalChainValid()) {
			// When the chain is invalid and nothing is selected, the method returns before
			// validateApprovalChain, so the tip bar keeps its current text.
			if (null == selectedContact)
				return;
			replaceUnavailableContact(); // 替换后，将选择结果清空，同时刷新列表
			// Clearing the selection in both adapters forces a fresh pick if another member is
			// still unavailable.
			selectedContact = null;
			if (primaryChooseFragment != null && primaryChooseFragment.getAdapter() != null) {
				primaryChooseFragment.getAdapter().setSelectedContact(selectedContact);
			}
			if (secondaryChooseFragment != null && secondaryChooseFragment.getAdapter() != null) {
				secondaryChooseFragment.getAdapter().setSelectedContact(selectedContact);
			}
		}
		// Re-validates after any replacement, so a tap that fixes the last bad member also submits
		// in the same tap.
		if (validateApprovalChain() && null != expense) {
			submitApproval();// 最终提交申请
		}
	}

	/**
	 * 提交申请
	 */
	protected void submitApproval() {
		// Approver ids keep the chain's order; validateApprovalChain has already rejected null
		// approvers on the path from onTitleRightBtnClick.
		ArrayList<Long> chiefList = new ArrayList<Long>();
		for (int index = 0; index < approvalStep.approvers.size(); index++) {
			chiefList.add(approvalStep.approvers.get(index).serverId);
		}
		showProgress(R.string.commiting);
		// 拿到出纳人
		Long cashierId = null;
		// On the path from onTitleRightBtnClick a null cashier has already failed validation, so
		// cashierId is then always set.
		if (approvalStep.cashier == null) {
			cashierId = null;
		} else {
			cashierId = approvalStep.cashier.serverId;
		}
		// 判断是新建/草稿提交还是编辑提交
		final boolean isNew = (null == expense || TextUtils.isEmpty(expense.serverId));
		if (isNew) {
			ExpenseService.createExpense(expense, chiefList, cashierId, new ResultCallback<Expense>() {

				@Override
				public void onSuccess(final Expense created, List<Expense> addItem) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onRefresh();
							// 直接进入申请成功界面
							if (null != created) {
					            Intent intent = new Intent(ExpenseChooseApprovalerListActivity.this, ExpensesApplyFinishActivity.class);
					            // SINGLE_TOP with CLEAR_TOP reuses an existing finish screen in
					            // the task and removes any activities above it, instead of
					            // stacking a new copy.
					            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            intent.putExtra("extra_expense_serverid", created.serverId);
					            startActivity(intent);

								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					});

				}

				@Override
				public void onError(final int errCode) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onRefresh();
							String message = new ErrorMessages().resolveErrorString(ExpenseChooseApprovalerListActivity.this, errCode);
							if (!TextUtils.isEmpty(message)) {
								showCenterToast(message);
							}
						}
					});

				}
			});
		} else {
			ExpenseService.modifyExpense(expense, chiefList, cashierId, new ResultCallback<Expense>() {

				@Override
				public void onSuccess(final Expense created, List<Expense> addItem) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onRefresh();
							// 直接进入申请成功界面
							if (null != created) {
					            Intent intent = new Intent(ExpenseChooseApprovalerListActivity.this, ExpensesApplyFinishActivity.class);
					            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            intent.putExtra("extra_expense_serverid", created.serverId);
					            startActivity(intent);
					            
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					});

				}

				@Override
				public void onError(final int errCode) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onRefresh();
							String message = new ErrorMessages().resolveErrorString(ExpenseChooseApprovalerListActivity.this, errCode);
							if (!TextUtils.isEmpty(message)) {
								showCenterToast(message);
							}
						}
					});

				}
			});
		}
	}

	/**
	 * 用选中的联系人替换第一个不可用的审批人，否则替换不可用的出纳
	 */
	protected void replaceUnavailableContact() {
		// Example: approvers [A, X on leave, Y deleted] becomes [A, selected, Y]. Y still fails
		// the next validation, so another pick is needed.
		if (approvalStep.approvers != null) {
			for (int i = 0; i < approvalStep.approvers.size(); i++) {
				if (isUnavailableContact(approvalStep.approvers.get(i))) {
					// 选中的替换
					if (selectedContact != null) {
						approvalStep.approvers.set(i, selectedContact);
						return;
					}
				}
			}
		}
		// Reached only when no approver was replaced, because a replacement returns early.
		if (isUnavailableContact(approvalStep.cashier)) {
			approvalStep.cashier = selectedContact;
		}
	}

	/**
	 * 校验审批链，遇到不可用的联系人时更新提示
	 * 
	 * @return true 表明审批链都是可用的
	 */
	protected boolean validateApprovalChain() {
		// Re-syncing first makes the shared list reflect the chain as it is after any replacement.
		syncApproverList();
		if (approvalStep.approvers != null) {
			for (int i = 0; i < approvalStep.approvers.size(); i++) {
				final Contact c = approvalStep.approvers.get(i);
				if (isUnavailableContact(c)) {
					String text = getString(R.string.expenses_choose_approver_tip);
					if (c != null && !TextUtils.isEmpty(c.name)) {
						// The person's name is wrapped in double quotes inside the tip text.
						text = getString(R.string.expenses_choose_approver_tip2, "\"" + c.name + "\"");
					}
					tipBarText = text;
					refreshSelection();
					titleBar.getRightView(0).setEnabled(false);
					return false;
				}
			}
		}
		if (isUnavailableContact(approvalStep.cashier)) {
			String text = getString(R.string.expenses_choose_cahier_tip);
			if (approvalStep.cashier != null && !TextUtils.isEmpty(approvalStep.cashier.name)) {
				text = getString(R.string.expenses_choose_cahier_tip2, "\"" + approvalStep.cashier.name + "\"");
			}
			tipBarText = text;
			refreshSelection();
			titleBar.getRightView(0).setEnabled(false);
			// Switching the role makes buildBottomHint use the cashier wording for the next
			// selection; the approver branch above leaves the role unchanged.
			approverRole = ApproverRole.Cashier;
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Performs the same checks as validateApprovalChain, but with no side effects on the tip bar,
	 * the button or approverRole.
	 */
	protected boolean isApprovalChainValid() {
		if (approvalStep.approvers != null) {
			for (int i = 0; i < approvalStep.approvers.size(); i++) {
				if (isUnavailableContact(approvalStep.approvers.get(i))) {
					return false;
				}
			}
		}
		return isUnavailableContact(approvalStep.cashier) ? false : true;
	}

	protected boolean isUnavailableContact(Contact c) {
		// Treats null, deleted or on-leave contacts as unusable; any other work status counts as
		// usable.
		return (c == null) || (c.isDelete == IsDelete.YES) || c.workStatus == WorkStatus.LEAVE;
	}
}
