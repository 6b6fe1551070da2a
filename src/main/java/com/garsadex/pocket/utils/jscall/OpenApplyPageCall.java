/*
 * Reopens an existing workflow application for editing from the web approval page. It reads
 * processId, taskInstId and processTypeId from the request's data object. If the host is a
 * WorkFlowWebViewActivity, it picks a native form screen by processTypeId and starts it with the
 * task and process ids as extras. Most form screens also receive an edit-mode extra, and a few
 * receive a permission type under "data". Unknown types are only logged, and any exception is
 * printed and swallowed, so nothing propagates out of execute.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.workflow.activity.apply.EditApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.account.CreateAccountApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyChangeNameActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyModifyDepartPosActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyNotifyPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateOutattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateWorkattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.NewNotifyPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.expenses.CreateExpensesApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.goout.CreateGoOutApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateNewLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.CreateNewOverTimeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.CreateOverTimeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateNewTravelApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateTravelApplyActivity;
import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;

import org.json.JSONObject;

/**
 * The class holds no state of its own; every value it needs is read from params inside execute.
 */
public class OpenApplyPageCall extends BaseJsCall {

	public OpenApplyPageCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		try {
			// Null params makes the whole call a no-op. If params is present but has no data
			// object, a JSONException is thrown and caught at the end.
			if (params != null) {
				// The id is boxed so it can stay null when data has no processId, and that null is
				// then passed unchanged to the intent extras.
				Long processId = null;// process_inst_id
				String taskInstId = null;// tid 任务实例id
				String processTypeId = null;// processTypeId 流程类型id
				JSONObject data = params.getJSONObject("data");
				// Each key is optional: has() guards the read, so an absent key leaves the value
				// null instead of aborting the call. A present key whose value can't be converted
				// still throws.
				if (data.has("processId")) {
					processId = data.getLong("processId");
				}
				if (data.has("taskInstId")) {
					taskInstId = data.getString("taskInstId");
				}
				if (data.has("processTypeId")) {
					// Android's org.json getString converts a JSON number to text, so a
					// processTypeId of 14 and one of "14" both become "14" and match the same
					// branch.
					processTypeId = data.getString("processTypeId");
				}

				// Only the workflow web activity can launch the forms; with any other context the
				// parsed ids are dropped.
				if (context instanceof WorkFlowWebViewActivity) {
					WorkFlowWebViewActivity curActivity = (WorkFlowWebViewActivity) context;
					// Types are compared as exact strings, so "014" or " 14" match nothing and
					// reach the warning branch. A null processTypeId reaches it as well, because
					// "0".equals(null) is false.
					if ("0".equals(processTypeId)) {// 通用申请
						// Type 0, like types 2, 1, 13, 22 and -27, sends no edit-mode extra; only
						// the two ids are passed.
						Intent goEditIntent = new Intent(curActivity, EditApplyActivity.class);
						goEditIntent.putExtra("extra_workflow_task_id", taskInstId);
						goEditIntent.putExtra("extra_workflow_process_id", processId);
						curActivity.startActivity(goEditIntent);
					} else if ("2".equals(processTypeId)) {// 自定义 通知与权限编辑
						Intent i = new Intent(curActivity, ApplyNotifyPrivilegeActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						curActivity.startActivity(i);
					} else if ("1".equals(processTypeId)) {// 调岗
						Intent i = new Intent(curActivity, ApplyModifyDepartPosActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						curActivity.startActivity(i);
					} else if ("13".equals(processTypeId)) {// 变更姓名
						Intent i = new Intent(curActivity, ApplyChangeNameActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						curActivity.startActivity(i);
					} else if ("14".equals(processTypeId)) {// 请假
						// Types 14 and 3 carry the same leave comment but open different form
						// classes: CreateNewLeaveApplyActivity here and CreateLeaveApplyActivity
						// below.
						Intent i = new Intent(curActivity, CreateNewLeaveApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						// Edit mode is passed as the enum constant's name, which is a String, not
						// as the enum value itself.
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("3".equals(processTypeId)) {// 请假
						Intent i = new Intent(curActivity, CreateLeaveApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("4".equals(processTypeId)) {// 加班
						Intent i = new Intent(curActivity, CreateOverTimeApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("5".equals(processTypeId)) {// 开账号申请
						Intent i = new Intent(curActivity, CreateAccountApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("6".equals(processTypeId)) {// 出差
						Intent i = new Intent(curActivity, CreateTravelApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("7".equals(processTypeId)) {// 考勤结果提交
						Intent i = new Intent(curActivity, CreateWorkattendResultApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("-23".equals(processTypeId)) {// 外勤结果提交
						// This is the only edit-mode branch that also sends a permission type,
						// PERMISSION_WRK_REPORT, under the "data" extra.
						Intent i = new Intent(curActivity, CreateOutattendResultApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						i.putExtra("data", LegWorkPermission.PermissionType.PERMISSION_WRK_REPORT);
						curActivity.startActivity(i);
					} else if ("9".equals(processTypeId)) {// 新加班
						// Type 9 opens CreateNewOverTimeApplyActivity, a different class from type
						// 4's CreateOverTimeApplyActivity. Types 10 and 6 split the travel forms
						// the same way.
						Intent i = new Intent(curActivity, CreateNewOverTimeApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("10".equals(processTypeId)) {// 新出差
						Intent i = new Intent(curActivity, CreateNewTravelApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("22".equals(processTypeId)) {// 通知
						// Types 22 and -27 both open NewNotifyPrivilegeActivity and differ only in
						// the permission type under "data": PERMISSION_NOTIFY here and
						// PERMISSION_CLOUD_DISK for -27.
						Intent i = new Intent(curActivity, NewNotifyPrivilegeActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("data", LegWorkPermission.PermissionType.PERMISSION_NOTIFY);
						curActivity.startActivity(i);
					} else if ("11".equals(processTypeId)) {// 费用报销
						Intent i = new Intent(curActivity, CreateExpensesApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else if ("-27".equals(processTypeId)) {// 云盘申请
						Intent i = new Intent(curActivity, NewNotifyPrivilegeActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("data", LegWorkPermission.PermissionType.PERMISSION_CLOUD_DISK);
						curActivity.startActivity(i);
					} else if ("12".equals(processTypeId)) {// 新外出
						Intent i = new Intent(curActivity, CreateGoOutApplyActivity.class);
						i.putExtra("extra_workflow_task_id", taskInstId);
						i.putExtra("extra_workflow_process_id", processId);
						i.putExtra("extra_create_or_edit_mode", BaseApplyActivity.ApplyMode.EDIT.name());
						curActivity.startActivity(i);
					} else {
						// No screen is started; only a fixed warning is logged under the tag_view
						// tag.
						AppLogger.warn("tag_view", "undefined processTypeId");
					}
				}

			}

		} catch (Exception e) {
			// Catching Exception also absorbs failures from startActivity, such as a form activity
			// that can't be found, so no exception leaves execute.
			e.printStackTrace();
		}

	}

	@Override
	protected String buildResult(Object obj) {
		// This action produces no result text and no callback name.
		return null;
	}

	@Override
	protected String getCallbackName() {
		return null;
	}

}
