package com.garsadex.pocket.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyChooseActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteCrmBackpayActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteCrmOrderActivity;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyDeleteCrmRefundActivity;
import com.garsadex.pocket.workflow.activity.approval.NewApprovalChooseApprovalerActivity;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.ChoiceCheckTypeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the pickers of the approval screens: the approver of the next step (the form is then
 * submitted from that screen), the check type of an option field, contacts and departments, and
 * the applications started from CRM records.
 */
public class ApprovalPersonPicker {

	/**
	 * Picks the approver of stepName; the chosen screen submits data with uploads once one is
	 * chosen.
	 */
	public static void pickApprovalPerson(Activity activity, String title, String stepName, WorkflowFormData data,
			Set<UploadInfo> uploads) {
		Intent intent = new Intent(activity, ApplyChooseApprovalerActivity.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_tipBar_text", stepName);
		intent.putExtra("extra_submit_params_data", data);
		intent.putExtra("extra_submit_params_uploadInfo",
				uploads == null ? new LinkedHashSet<UploadInfo>() : new LinkedHashSet<UploadInfo>(uploads));
		activity.startActivity(intent);
		ActivityUtils.applyTransition(activity);
	}

	/**
	 * Picks the handler of the next node while approving; param is the approval request, and the
	 * pending signature upload goes along. The result comes back under requestCode.
	 */
	public static void open(Activity activity, String title, String tip, JsonObject param, UploadSignImageReq signature,
			int requestCode) {
		MoaApplication.getInstance2().getRosterChooser().reset();
		ChooserParamHolder holder = new ChooserParamHolder.Builder().setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
				.setActivity(activity).setTitle(title).build();
		// the chooser's right button submits, each pick redraws the bottom bar (NewApprovalChooseApprovalerActivity)
		holder.setClickListener(NewApprovalChooseApprovalerActivity.ApprovalRightClickListener.getInstance());
		holder.setItemClickHandler(NewApprovalChooseApprovalerActivity.ApproverChooserListener.getInstance());
		Intent intent = new Intent(activity, NewApprovalChooseApprovalerActivity.class);
		intent.putExtra("choose_param", holder);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_tipBar_text", tip);
		intent.putExtra("extra_param", param == null ? null : param.toString());
		if (signature != null) {
			intent.putExtra("extra_signature_param", (Serializable) signature);
		}
		activity.startActivityForResult(intent, requestCode);
		ActivityUtils.applyTransition(activity);
	}

	/**
	 * Chooses persons and departments (all staff when all is set); the choice comes back through
	 * onNewIntent with "extension_tag" set to tag.
	 */
	public static void openChooser(Activity activity, String title, boolean all, List<Contact> contacts,
			List<Group> groups, int tag) {
		MoaApplication.getInstance2().getRosterChooser().reset();
		ChooserParamHolder.resetAll();
		ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
		builder.setChooseType(ChooserType.TYPE_CHOOSE_MIX)
				.setActivity(activity)
				.setTitle(title)
				.setShowAll(all)
				.setCachedContacts(contacts == null ? new ArrayList<Contact>() : contacts)
				.setCachedGroups(groups == null ? new ArrayList<Group>() : groups)
				.setExtensionTag(tag);
		Intent intent = new Intent(activity, CommonChooseActivity.class);
		intent.putExtra("choose_param", builder.build());
		activity.startActivity(intent);
		ActivityUtils.applyTransition(activity);
	}

	/**
	 * Chooses how an option field is checked (required, optional, hidden ...); the result has
	 * "workflow_check_type".
	 */
	public static void startCheckTypeForResult(Activity activity, String fieldName, int checkType, int requestCode) {
		Intent intent = new Intent(activity, ChoiceCheckTypeActivity.class);
		intent.putExtra("workflow_field_name", fieldName);
		intent.putExtra("workflow_check_type", checkType);
		activity.startActivityForResult(intent, requestCode);
		ActivityUtils.applyTransition(activity);
	}

	/** Applies for the permission permissionType with the approval type processDefineId. */
	public static void start(Context context, String processDefineId, LegWorkPermission.PermissionType permissionType) {
		AppRouter.WorkflowIntents.startNewNotifyPrivilege(context, processDefineId, permissionType);
	}

	/** Shows the approval of the process instance workflowId. */
	public static void openWorkflowDetail(Context context, String workflowId) {
		AppRouter.WorkflowIntents.startApprovalActivity(context, workflowId);
	}

	/** Applies for deleting the order. */
	public static void startOrderApproval(Context context, CrmOrderInfo order) {
		Intent intent = new Intent(context, ApplyDeleteCrmOrderActivity.class);
		intent.putExtra("extra_workflow_data", order);
		context.startActivity(intent);
	}

	/** Applies for deleting the payment received. */
	public static void startBackpayApproval(Context context, CrmBackpayInfo backpay) {
		Intent intent = new Intent(context, ApplyDeleteCrmBackpayActivity.class);
		intent.putExtra("extra_workflow_data", backpay);
		context.startActivity(intent);
	}

	/** Applies for deleting the refund. */
	public static void start(Context context, CrmRefundInfo refund) {
		Intent intent = new Intent(context, ApplyDeleteCrmRefundActivity.class);
		intent.putExtra("extra_workflow_data", refund);
		context.startActivity(intent);
	}

	/** Opens the list of approval types to apply for. */
	public static void openPicker(Activity activity) {
		activity.startActivity(new Intent(activity, WorkflowApplyChooseActivity.class));
		ActivityUtils.applyTransition(activity);
	}
}
