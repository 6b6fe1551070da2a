package com.garsadex.pocket.workflow.entity;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of an approval's history ("comments" of the process view), or the current handler of
 * the process (curDealUser). opt is firstApply, reApply, normal, sys_pass, sys_rej, jump or
 * currentProcessing; opinion is pass or reject.
 * <p>
 * Add-sign (extra approvers): addSignType 1 means the handler may add approvers, 2 that one was
 * added already, 3 and 4 that approvers were just added (4 for a reimbursement); addSignUsers are
 * those approvers.
 */
public class ApprovalRecordEntity {

	public String cid;
	public String uid;
	public String realName;
	public String department;
	public String title;
	public String img;
	public String dealTime;
	public String taskName;
	public String seqNo;
	public String opt;
	public String opinion;
	public String reason;
	public String signature;
	public boolean canReject;
	public String rejectTo;
	public ArrayList<ApprovalRecord> commentLogs;
	public Contact submitContact;
	/** The current handler(s) of this step. */
	public ApprovalRecordEntity curDealUser;
	public List<UidContact> users;

	public int addSignType;
	public int addSignState;
	public List<UidContact> addSignUsers;

	/** The step's name; the first and repeated applications have fixed names. */
	public String getTaskName(Context context) {
		if ("firstApply".equals(opt)) {
			return context.getString(R.string.workflow_first_apply);
		}
		if ("reApply".equals(opt)) {
			return context.getString(R.string.workflow_re_apply);
		}
		return taskName == null ? "" : taskName;
	}

	/** The reason with an agree or refuse prefix for approvals, as ApprovalRecord does it. */
	public String getReasonText(Context context) {
		if ("sys_rej".equals(opt) || "normal".equals(opt) || "sys_pass".equals(opt)) {
			if ("reject".equals(opinion)) {
				return context.getString(R.string.workflow_reason_refuse) + (reason == null ? "" : reason);
			}
			return TextUtils.isEmpty(reason) ? "" : context.getString(R.string.workflow_reason_agree) + reason;
		} else if ("reApply".equals(opt)) {
			return context.getString(R.string.workflow_reason_update);
		}
		return reason;
	}

	/** Whether the add-sign button or its "added" mark is shown at all. */
	public boolean isShowAddSignBtn() {
		return addSignType == 1 || addSignType == 2;
	}

	/** Whether approvers may still be added (else they were added already). */
	public boolean hasAddSignBtn() {
		return addSignType == 1;
	}

	public boolean isShowAddSignNums() {
		return (addSignType == 3 || addSignType == 4) && addSignUsers != null && !addSignUsers.isEmpty();
	}

	/** "N approvers added". */
	public String getAddSignNums(Context context) {
		int n = addSignUsers == null ? 0 : addSignUsers.size();
		return context.getString(R.string.workflow_add_sign_nums, n);
	}

	/** "Name(s) handling": the handlers of the current step. */
	public String getProcessInfo(Context context) {
		StringBuilder names = new StringBuilder();
		if (users != null && !users.isEmpty()) {
			for (UidContact user : users) {
				if (user != null && user.contact != null && !TextUtils.isEmpty(user.contact.name)) {
					if (names.length() > 0) {
						names.append(context.getString(R.string.xudunhao));
					}
					names.append(user.contact.name);
				}
			}
		}
		if (names.length() == 0 && !TextUtils.isEmpty(realName)) {
			names.append(realName);
		}
		return names + " " + context.getString(R.string.workflow_handling);
	}

	public int getProcessIcon() {
		return R.drawable.workflow_current_icon;
	}
}
