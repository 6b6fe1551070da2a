/*
 * Opens the edit screen for a workflow approval request that already exists. The choice of screen
 * depends on the string type id of the request. For most types, startModifyActivity builds an
 * explicit Intent with the task id and process id, often adds an edit-mode flag or a
 * PermissionType, and starts it from the given Activity. For the CRM order, back-payment and
 * refund types, it first pulls a record id out of the request detail through getCrmOrderId or
 * getCrmBackpayId, then passes that id to the CRM navigators. Unknown type ids and any exception
 * are only logged, so the caller never sees a failure.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.cloud.activity.FileGroupEditActivity;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.activity.CrmOrderInfoActivity;
import com.garsadex.pocket.expenses.activity.manager.WorkFlowEditExpensesAddStepActivity;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission.PermissionType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.activity.apply.EditApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.account.CreateAccountApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyBulkSmsActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyChangeBindPhoneActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyChangeNameActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteCrmBackpayActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteCrmOrderActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteCrmRefundActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteExpensesActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteWorkflowActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyModifyDepartPosActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyNotifyPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyPlanWorkPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyStorePrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateOutattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.CreateWorkattendResultApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.NewNotifyPrivilegeActivity;
import com.garsadex.pocket.workflow.activity.apply.expenses.CreateExpensesApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.goout.CreateGoOutApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateNewLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateLeaveOfficeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateOfficeArticleApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateRegularWorkApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateUseCarApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateUseSealApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.CreateNewOverTimeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.overtime.CreateOverTimeApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateNewTravelApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.travel.CreateTravelApplyActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.custom.CustomWorkflowApplyActivity;
import com.garsadex.pocket.workflow.entity.ApplyMsgEntity;
import com.garsadex.pocket.workflow.entity.BackpayChangeInfo;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.pocket.workflow.entity.OrderChangeInfo;
import com.garsadex.pocket.workflow.entity.ProcessDetail;
import com.garsadex.pocket.workflow.entity.RefundChangeInfo;

/**
 * 对需要审批的操作进行启动界面引导
 * 
 */
public class WorkflowModifyLauncher {

	/**
	 * Used as the log tag for every AppLogger call in this class.
	 */
	private static final String TAG = WorkflowModifyLauncher.class.getSimpleName();

	/**
	 * 根据类型，启动对应的修改界面
	 * 
	 * @param processId
	 *            审批流程id
	 * @param taskId
	 *            审批人节点id
	 * @param processTypeId
	 *            审批类型id
	 * @param detail
	 *            审批详情
	 */
	public static void startModifyActivity(Activity activity, Long processId, String taskId,
			String processTypeId, ProcessDetail detail) {
		// Every branch runs inside this try, so a runtime failure is printed and logged, not
		// thrown to the caller. One example is a NullPointerException from reading a field of a
		// null detail.
		try {
			// This check must come before the plain "0" branch, because both match type "0". With
			// type "0" and useCustm "1" the custom screen opens in EDIT mode; with type "0" and
			// any other useCustm, EditApplyActivity opens. Because && short-circuits, detail is
			// read here only when the type is "0".
			if ("0".equals(processTypeId) && "1".equals(detail.useCustm)) {
				// 自定义审批
				Intent intent = new Intent(activity, CustomWorkflowApplyActivity.class);
				// The task id and process id go under these two literal keys in most branches. Any
				// change to a key has to be repeated in every branch that uses it.
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				// The mode is sent as the enum constant's name string, not as the enum value.
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
				return;
			}
			// For type "0", this branch is reached only when useCustm is not "1". It sends no
			// edit-mode extra.
			if ("0".equals(processTypeId)) {
				// 编辑审批
				Intent intent = new Intent(activity, EditApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("2".equals(processTypeId)) {
				// 通知权限申请
				Intent intent = new Intent(activity, ApplyNotifyPrivilegeActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("1".equals(processTypeId)) {
				// 修改部门职位申请
				Intent intent = new Intent(activity, ApplyModifyDepartPosActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("13".equals(processTypeId)) {
				// 改名申请
				Intent intent = new Intent(activity, ApplyChangeNameActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("14".equals(processTypeId)) {
				// 新请假申请
				Intent intent = new Intent(activity, CreateNewLeaveApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("3".equals(processTypeId)) {
				// 请假申请
				Intent intent = new Intent(activity, CreateLeaveApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("4".equals(processTypeId)) {
				// 加班申请
				Intent intent = new Intent(activity, CreateOverTimeApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("5".equals(processTypeId)) {
				// 账户申请
				Intent intent = new Intent(activity, CreateAccountApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("6".equals(processTypeId)) {
				// 出差申请
				Intent intent = new Intent(activity, CreateTravelApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("7".equals(processTypeId)) {
				// 考勤结果申述
				Intent intent = new Intent(activity, CreateWorkattendResultApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("8".equals(processTypeId) || "-26".equals(processTypeId)) {// 外勤打卡
				PermissionType type = null;
				if ("-26".equals(processTypeId)) {
					type = PermissionType.PERMISSION_LEG_WRK;
				} else {
					type = PermissionType.PERMISSION_LEG_WRK;
				}
				Intent intent = new Intent(activity, CreateOutattendResultApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				// PermissionType is an enum and therefore Serializable, so it travels under "data"
				// through the Serializable putExtra overload.
				intent.putExtra("data", type); // 共用同一界面，只是类型不同
				activity.startActivity(intent);
			} else if ("-24".equals(processTypeId) || "-25".equals(processTypeId)
					|| "-31".equals(processTypeId) || "-33".equals(processTypeId)
					|| "-32".equals(processTypeId) || "-34".equals(processTypeId)) {
				// CRM权限申请
				PermissionType type = PermissionType.PERMISSION_CUSTOMER;
				// Maps each of the six CRM permission ids to its own PermissionType. For example,
				// "-33" gives PERMISSION_CRM_BACKPAY and "-32" gives PERMISSION_CRM_CONTRACT. The
				// initial PERMISSION_CUSTOMER value already covers "-24".
				if ("-24".equals(processTypeId)) {
					type = PermissionType.PERMISSION_CUSTOMER;
				} else if ("-25".equals(processTypeId)) {
					type = PermissionType.PERMISSION_SALES_CHANGE;
				} else if ("-31".equals(processTypeId)) {
					type = PermissionType.PERMISSION_CRM_ORDER;
				} else if ("-32".equals(processTypeId)) {
					type = PermissionType.PERMISSION_CRM_CONTRACT;
				} else if ("-33".equals(processTypeId)) {
					type = PermissionType.PERMISSION_CRM_BACKPAY;
				} else if ("-34".equals(processTypeId)) {
					type = PermissionType.PERMISSION_CRM_REFUND;
				}
				// All six CRM permission ids open the same privilege screen in EDIT mode. Only the
				// "data" type differs.
				Intent intent = new Intent(activity, NewNotifyPrivilegeActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				intent.putExtra("data", type);
				activity.startActivity(intent);
			} else if ("-23".equals(processTypeId)) {
				// 工作汇报类型
				Intent intent = new Intent(activity, CreateOutattendResultApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				// Type "-23" reuses the out-attendance screen from types "8" and "-26", but it
				// passes PERMISSION_WRK_REPORT as the type.
				intent.putExtra("data", PermissionType.PERMISSION_WRK_REPORT); // 共用同一界面，只是类型不同
				activity.startActivity(intent);
			} else if ("9".equals(processTypeId)) {
				// 新加班申请
				Intent intent = new Intent(activity, CreateNewOverTimeApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("10".equals(processTypeId)) {
				// 新出差申请
				Intent intent = new Intent(activity, CreateNewTravelApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("22".equals(processTypeId)) {
				// 通知权限
				Intent intent = new Intent(activity, NewNotifyPrivilegeActivity.class);
				// Types "22" and "-27" also open NewNotifyPrivilegeActivity, but unlike the CRM
				// permission ids they send no edit-mode extra. Only "data" tells them apart:
				// PERMISSION_NOTIFY here and PERMISSION_CLOUD_DISK for "-27".
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("data", PermissionType.PERMISSION_NOTIFY);
				activity.startActivity(intent);
			} else if ("11".equals(processTypeId)) {
				// 报销申请
				Intent intent = new Intent(activity, CreateExpensesApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			}  else if ("-27".equals(processTypeId)) {
				// 云盘权限
				Intent intent = new Intent(activity, NewNotifyPrivilegeActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("data", PermissionType.PERMISSION_CLOUD_DISK);
				activity.startActivity(intent);
			} else if ("12".equals(processTypeId)) {
				// 外出申请
				Intent intent = new Intent(activity, CreateGoOutApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("15".equals(processTypeId)) {
				// 办公用品申请
				Intent intent = new Intent(activity, CreateOfficeArticleApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("16".equals(processTypeId)) {
				// 用章申请
				Intent intent = new Intent(activity, CreateUseSealApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("17".equals(processTypeId)) {
				// 用车申请
				Intent intent = new Intent(activity, CreateUseCarApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("18".equals(processTypeId)) {
				// 转正申请
				Intent intent = new Intent(activity, CreateRegularWorkApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("19".equals(processTypeId)) {
				// 离职申请
				Intent intent = new Intent(activity, CreateLeaveOfficeApplyActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("99".equals(processTypeId)) {
				// 自定义审批
				Intent intent = new Intent(activity, CustomWorkflowApplyActivity.class);
				// Type "99" launches exactly like type "0" with useCustm "1": the same screen,
				// extras and mode.
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				activity.startActivity(intent);
			} else if ("-28".equals(processTypeId)) {
				// 批量短信通知申请
				Intent intent = new Intent(activity, ApplyBulkSmsActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("20".equals(processTypeId)) {
				// 报销申请--修改审批人
				Intent intent = new Intent(activity, WorkFlowEditExpensesAddStepActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				// This is the one branch that sends the process id as a String. For example, 42L
				// becomes "42", and a null processId becomes "null". The other branches put the
				// Long itself.
				intent.putExtra("extra_workflow_process_id", processId + "");
				// Scans the request's messages for the first one whose id is "reimburse". It
				// copies that message's approvers, cashier and reimbursing person into one
				// ApprovalStepVo. If applyMsgs is null or holds no such message, the screen still
				// opens, but without "data", "old_data" or "data_sign_flag".
				if (detail.applyMsgs != null) {
					for (int i = 0; i < detail.applyMsgs.size(); i++) {
						ApplyMsgEntity my = detail.applyMsgs.get(i);
						if ("reimburse".equals(my.id)) {
							ApprovalStepVo vo = new ApprovalStepVo();
							vo.approvalPersons = my.approvalPersons;
							vo.cashier = my.cashier;
							vo.reimPerson = my.reimPerson;
							// The signature flag is added only together with a matching message.
							// It is never sent alone.
							intent.putExtra("data_sign_flag", detail.signatureValid);
							// The same vo object is put under both "data" and "old_data".
							intent.putExtra("data", vo);
							intent.putExtra("old_data", vo);
							// Stops at the first "reimburse" message, so any later ones are
							// ignored.
							break;
						}
					}
				}
				activity.startActivity(intent);
			} else if ("21".equals(processTypeId)) {
				// 删除流程
				Intent intent = new Intent(activity, ApplyDeleteWorkflowActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("23".equals(processTypeId)) {
				// 删除报销申请
				Intent intent = new Intent(activity, ApplyDeleteExpensesActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("24".equals(processTypeId)) {
				// 更换绑定手机申请
				Intent intent = new Intent(activity, ApplyChangeBindPhoneActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("-29".equals(processTypeId)) {
				// 建店权限申请
				Intent intent = new Intent(activity, ApplyStorePrivilegeActivity.class);
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("-30".equals(processTypeId)) {
				// 计划工作权限申请
				Intent intent = new Intent(activity, ApplyPlanWorkPrivilegeActivity.class);
				// Extras are keyed by name, so the order of these putExtra calls does not matter
				// to the receiver.
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("25".equals(processTypeId)) {
				// 文件分组申请
				Intent intent = new Intent(activity, FileGroupEditActivity.class);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("30".equals(processTypeId)) {
				// 删除crm订单申请
				Intent intent = new Intent(activity, ApplyDeleteCrmOrderActivity.class);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("31".equals(processTypeId)) {
				// 删除crm回款申请
				Intent intent = new Intent(activity, ApplyDeleteCrmBackpayActivity.class);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else if ("26".equals(processTypeId)) {
				// crm订单申请
				long orderId = getCrmOrderId(detail);
				if (orderId > 0) {
					// Opens the CRM order screen for the found id. The constant 4098 is handed
					// through unchanged to CrmOrderLauncher.startModify.
					CrmOrderLauncher.startModify(activity, orderId, CrmOrderInfoActivity.class,
							4098);
				}
			} else if ("28".equals(processTypeId)) {
				// crm订单作废申请
				long orderId = getCrmOrderId(detail);
				if (orderId > 0) {
					CrmOrderLauncher.startModify(activity, orderId, CrmOrderInfoActivity.class,
							4098);
				}
			} else if ("27".equals(processTypeId)) {
				// crm回款确认申请
				long orderId = getCrmBackpayId(detail);
				if (orderId > 0) {
					// Opens the back-payment edit screen with the fixed arguments true, null, 2
					// and 4099. These arguments are the same ones the refund branches below pass
					// to openRefundEdit.
					CrmBpNavigator.openBpEdit(activity, true, null, orderId, 2,
							4099);
				}
			} else if ("29".equals(processTypeId)) {
				// crm回款确认作废申请
				long orderId = getCrmBackpayId(detail);
				if (orderId > 0) {
					CrmBpNavigator.openBpEdit(activity, true, null, orderId, 2,
							4099);
				}
			} else if ("35".equals(processTypeId)) {
				// crm退款申请
				long orderId = getCrmBackpayId(detail);
				if (orderId > 0) {
					CrmBpNavigator.openRefundEdit(activity, true, null, orderId, 2,
							4099);
				}
			} else if ("36".equals(processTypeId)) {
				// crm退款作废申请
				long orderId = getCrmBackpayId(detail);
				if (orderId > 0) {
					CrmBpNavigator.openRefundEdit(activity, true, null, orderId, 2,
							4099);
				}
			} else if ("37".equals(processTypeId)) {
				// 删除crm退款申请
				Intent intent = new Intent(activity, ApplyDeleteCrmRefundActivity.class);
				intent.putExtra("extra_create_or_edit_mode",
						BaseApplyActivity.ApplyMode.EDIT.name());
				intent.putExtra("extra_workflow_task_id", taskId);
				intent.putExtra("extra_workflow_process_id", processId);
				activity.startActivity(intent);
			} else {
				// Only logs the unknown type id. Nothing is launched and the caller is not told.
				AppLogger.error(TAG, "toModify--->undefined processTypeId");
			}
		} catch (Exception e) {
			// The exception is both printed to standard error and sent through AppLogger with its
			// toString text.
			e.printStackTrace();
			AppLogger.error(TAG, "toModify--->" + e.toString());
		}
	}

	/**
	 * Finds the CRM order id in a request detail. It walks applyMsgs in order and looks only at
	 * messages whose xtype is "jsonData". A CrmOrderInfo returns its orderId at once. An
	 * OrderChangeInfo returns the orderId of its oldOrder, or the scan goes on if oldOrder is
	 * null. The result is -1 when detail or the list is null, and 0 when the scan finds nothing.
	 * For example, a list of [text message, OrderChangeInfo with oldOrder id 7] returns 7.
	 */
	public static long getCrmOrderId(ProcessDetail detail) {
		if ((detail == null) || (detail.applyMsgs == null)) {
			return -1l;
		}

		for (int i = 0; i < detail.applyMsgs.size(); i++) {
			ApplyMsgEntity msg = detail.applyMsgs.get(i);
			try {
				// Messages of any other xtype are skipped, even if their extendData holds an order
				// object.
				if ("jsonData".equals(msg.xtype)) {
					if (msg.extendData != null && msg.extendData instanceof CrmOrderInfo) {
						CrmOrderInfo entry = (CrmOrderInfo) msg.extendData;
						// The first matching CrmOrderInfo wins. Later messages are never looked
						// at, even if this orderId is 0 or negative; such values are then treated
						// by the caller like "not found".
						return entry.orderId;
					} else if (msg.extendData != null
							&& msg.extendData instanceof OrderChangeInfo) {
						OrderChangeInfo entry = (OrderChangeInfo) msg.extendData;
						// For an order change, the id of the order before the change is returned.
						// A change message without an old order does not end the search.
						if (entry.oldOrder != null) {
							return entry.oldOrder.orderId;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returning 0 here, not -1, is how a caller can tell "list present but no order" apart
		// from "no detail or list". startModifyActivity treats the two cases the same way.
		return 0L;
	}

	/**
	 * Same scan as getCrmOrderId, but for back-payment and refund records. Among "jsonData"
	 * messages it tests four types in order: CrmBackpayInfo, BackpayChangeInfo, CrmRefundInfo and
	 * RefundChangeInfo. The plain records return their own backpayId. The change records return
	 * the backpayId of their old record if it is set, or the scan goes on. The result is -1 for a
	 * null detail or list and 0 when nothing matches.
	 */
	public static long getCrmBackpayId(ProcessDetail detail) {
		if ((detail == null) || (detail.applyMsgs == null)) {
			return -1l;
		}

		for (int i = 0; i < detail.applyMsgs.size(); i++) {
			ApplyMsgEntity msg = detail.applyMsgs.get(i);
			try {
				if ("jsonData".equals(msg.xtype)) {
					// A plain back-payment record ends the scan at once with its backpayId.
					if (msg.extendData != null && msg.extendData instanceof CrmBackpayInfo) {
						CrmBackpayInfo entry = (CrmBackpayInfo) msg.extendData;
						return entry.backpayId;
					} else if (msg.extendData != null && msg.extendData instanceof BackpayChangeInfo) {
						BackpayChangeInfo entry = (BackpayChangeInfo) msg.extendData;
						// A change record with no old back-payment is passed over, and later
						// messages are still searched.
						if (entry.oldBackpay != null) {
							return entry.oldBackpay.backpayId;
						}
					} else if (msg.extendData != null && msg.extendData instanceof CrmRefundInfo) {
						CrmRefundInfo entry = (CrmRefundInfo) msg.extendData;
						return entry.backpayId;
					} else if (msg.extendData != null && msg.extendData instanceof RefundChangeInfo) {
						RefundChangeInfo entry = (RefundChangeInfo) msg.extendData;
						// As with back-payment changes, the id of the refund before the change is
						// used. A null old refund keeps the scan going.
						if (entry.oldRefund != null) {
							return entry.oldRefund.backpayId;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Reached when the list exists but holds no usable record. The caller treats this 0 as "do
		// not open a screen".
		return 0L;
	}

}
