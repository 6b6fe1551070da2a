/*
 * Deprecated dialog for editing one workflow step, with a step name field, an approver row, a step
 * counter and optional delete and confirm buttons. The chosen approvers live as a list of contacts
 * in the approver row's tag. setApprovers and setWorkflowStep write that list, and getWorkflowStep
 * converts it into the step's executor entries. A static reference to the newest dialog lets the
 * chooser's clear action reach it, and dismiss drops that reference.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaBaseDialog;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.common.SelectContactActivity;
import com.garsadex.pocket.workflow.manager.param.IDName;
import com.garsadex.pocket.workflow.manager.param.WorkflowStep;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改流程步骤的对话框
 * */
@Deprecated
public class EditApprovalDialog extends MoaBaseDialog {
	/**
	 * Set by each constructor and cleared by dismiss, so only the most recently built dialog can
	 * be reached from the static listener.
	 */
	private static EditApprovalDialog instance;
	private PureEditableForm stepNameForm;
	private TextImageNormalForm approverForm;
	private TextView stepCountView;
	private TextView deleteButton;
	private TextView confirmButton;
	/**
	 * Filled by setWorkflowStep from the local contact store and then stored as the approver row's
	 * tag.
	 */
	protected ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
	private WorkflowStep workflowStep;
	/**
	 * Tracks whether the tag currently holds a non-empty approver list; the non-editable picker
	 * receives it.
	 */
	public boolean hasApprovers = false;
	protected boolean editable = true;
	
	public EditApprovalDialog(Context activity) {
		super(activity);
		setCanceledOnTouchOutside(false);
		instance = this;
	}
	
	public void setEditable(boolean editable){
		this.editable = editable;
	}
	
	/**
	 * Static, so it holds no dialog reference: it finishes the chooser activity, then clears the
	 * approvers of whichever dialog instance is still live.
	 */
	static class MyDeleteClickListener implements ChooserParamHolder.ClickListener{
		@Override
		public void onClick(BaseFragmentActivity activity) {
			activity.finish();
			if(instance != null){
				instance.setApprovers((List<Contact>)null);
			}
		}
		
	}

	@Override
	protected Integer getLayoutId() {
		return R.layout.view_workflow_approval_message;
	}

	@Override
	protected void bindViews(View rootView) {
		stepNameForm = (PureEditableForm)rootView.findViewById(R.id.pef_step_name_of_edit_approval_dialog);
		
		approverForm = (TextImageNormalForm)rootView.findViewById(R.id.tinf_approver_of_edit_approval_dialog);
		stepCountView = (TextView) rootView.findViewById(R.id.tv_step_count_of_approval_dialog);
		deleteButton = (TextView) rootView.findViewById(R.id.btn_delete_of_approval_dialog);
		confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm_of_approval_dialog);
		approverForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showApproverChooser();
			}
		});
		approverForm.setHintValue(R.string.xuantian);
	}
	/** "第N步" shown above the form. */
	public void setStepCountText(String text) {
		stepCountView.setText(text);
		stepCountView.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting the text also makes the button visible; the delete button below behaves the same
	 * way.
	 */
	public void setConfirmText(int resId) {
		confirmButton.setText(resId);
		confirmButton.setVisibility(View.VISIBLE);
	}

	public void setDeleteText(int resId) {
		deleteButton.setText(resId);
		deleteButton.setVisibility(View.VISIBLE);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}

	public void setDeleteListener(View.OnClickListener listener) {
		deleteButton.setOnClickListener(listener);
	}

	/**
	 * The instance reference is cleared even when the dialog was not showing, so a later clear
	 * action from the chooser then does nothing.
	 */
	@Override
	public void dismiss() {
		if(isShowing()){
			super.dismiss();
		}
		instance = null;
	}
	
	@Override
	public void show() {
		super.show();
		stepNameForm.requestInputFocus();
		// Waits 200 ms so the keyboard opens after the dialog is on screen; the cast assumes
		// context is an Activity.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				KeyboardUtils2.showKeyboard((Activity)context, stepNameForm.getEditText());				
			}
		}, 200);
		
	}
	/**
	 * One contact shows its name, and several show the count followed by the people string; for
	 * example, three contacts give "3" plus that string. A null or empty list clears the tag,
	 * restores the hint and resets hasApprovers.
	 */
	public void setApprovers(List<Contact> contacts){
		if(contacts != null && contacts.size()>0){
			approverForm.setTag(contacts);
			String name = null;
			if(contacts.size() > 1){
				name = contacts.size()+getContext().getString(R.string.people);
			}else{
				name = contacts.get(0).getName();
			}
			approverForm.setValue(name);
			hasApprovers = true;
		}else{
			approverForm.setTag(null);
			approverForm.setHintValue(R.string.xuantian);
			hasApprovers = false;
			approverForm.setValue("");
						
		}
	}
	
	/**
	 * Reuses the step set earlier or creates one, copies the trimmed name, then replaces all
	 * executors with the tag's contacts, converting each server id to a string. With no contacts
	 * the executors end up empty, and the same object is returned on each call.
	 */
	public WorkflowStep getWorkflowStep() {
		if (workflowStep == null) {
			workflowStep = new WorkflowStep();
		}
		workflowStep.setName(stepNameForm.getValueTrim());
		@SuppressWarnings("unchecked")
		List<Contact> list = (List<Contact>) approverForm.getTag();
		if(list != null && list.size()>0){
			List<IDName> newList = new ArrayList<IDName>();
			for (Contact c : list) {
				IDName idName = new IDName();
				idName.id = String.valueOf(c.getServerId());
				idName.realname = c.getName();
				newList.add(idName);
			}
			workflowStep.getExecutors().clear();
			workflowStep.getExecutors().addAll(newList);
		}else{
			workflowStep.getExecutors().clear();
		}
		return workflowStep;
	}
	/**
	 * 修改审批项时，填充其数据
	 * */
	public void setWorkflowStep(WorkflowStep workflowStep) {
		// A null step is stored and returns before touching the form. Each executor id is parsed
		// as a long and looked up in the contact store; an id that throws during parsing or lookup
		// is skipped by the catch.
		this.workflowStep = workflowStep;
		if(this.workflowStep == null)return;
		stepNameForm.setValue(workflowStep.getName());
		List<IDName> list = workflowStep.getExecutors();
		if(list != null && list.size()>0){
			hasApprovers = true;
			String showText = "";
			for (IDName idName : list) {
				try {
					showText += idName.realname + "、";
					// Creates the contact store singleton when it has not been set yet.
					if(ContactDaoImpl.INSTANCE == null)ContactDaoImpl.INSTANCE = new ContactDaoImpl();
					Contact contact = ContactDaoImpl.INSTANCE.getContact(Long.parseLong(idName.id));
					selectedContacts.add(contact);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(showText)){
				showText = showText.substring(0, showText.length()-1);
			}
			approverForm.setTag(selectedContacts);
			String name = "";
			// The label follows the same rule as setApprovers: a count for several contacts, a
			// single name, or empty when none were resolved.
			if(selectedContacts != null && selectedContacts.size() > 1){
				name = selectedContacts.size()+getContext().getString(R.string.people);
			}else if(selectedContacts != null && selectedContacts.size() == 1){
				name = selectedContacts.get(0).getName();
			}
			approverForm.setValue(name);
		}else{
			hasApprovers = false;
			approverForm.setTag(null);
		}
	}
	
	
	public void showApproverChooser(){
		// Editable mode copies the current approvers into a new list for the chooser. It offers
		// the clear button and its callback only when that list is non-empty, and passes request
		// code 1002.
		if(editable){//可编辑
			if(context instanceof Activity){
				Activity activity = (Activity)context;
				String clearText = null;
				MyDeleteClickListener deleteClickListener = null;
				List<Contact> oldApprovers = null;
				Object tag = approverForm.getTag();
				if(tag != null && tag instanceof List<?>){
					@SuppressWarnings("unchecked")
					List<Contact> approvers = (List<Contact>)tag;
					if(approvers != null && approvers.size()>0){
						oldApprovers = new ArrayList<Contact>();
						oldApprovers.addAll(approvers);
					}
				}
				if(oldApprovers != null && oldApprovers.size()>0){
					clearText = activity.getString(R.string.clear_approvaler);
					deleteClickListener = new MyDeleteClickListener();
				}
				ChooserParams params = ChooserFactory.create(activity,
					activity.getString(R.string.select_approval_person), activity.getString(R.string.select_approval_person_tip),
					oldApprovers,1002,
					clearText, null);
				if (deleteClickListener != null) {
					params.setClickListener(deleteClickListener);
				}

				params.tipBackgroundColor = getContext().getResources().getColor(R.color.top_static_tip_bg);
				params.tipTextColor = Color.WHITE;
				AppRouter.MiscIntents.startChooserFromParam(activity, params);
			}
		}else{
			// Read-only mode starts the contact selector for a result with request code 1092, so
			// the result is delivered to the hosting activity rather than to this dialog.
			if(context instanceof Activity){
				Activity activity = (Activity)context;
				Intent choice = new Intent(activity, SelectContactActivity.class);
				choice.putExtra("extra_title", activity.getString(R.string.select_approval_person));
				choice.putExtra("extra_task_name", activity.getString(R.string.select_approval_person_tip));
				choice.putExtra("extra_choose_type",SelectContactActivity.ChooseType.STATIC);
				choice.putExtra("extra_is_enter_anim", SelectContactActivity.AnimType.ANIM_SCALE);
				choice.putExtra("extra_show_delete_approvaler", hasApprovers);
				Object tag = approverForm.getTag();
				if(tag != null && tag instanceof List<?>){
					@SuppressWarnings("unchecked")
					List<Contact> approvers = (List<Contact>)tag;
					// This overrides the hasApprovers value set above: the delete option is on
					// whenever the tag is a list and off otherwise. Only the first approver is
					// passed, and the cast needs Contact to be Parcelable.
					choice.putExtra("extra_show_delete_approvaler",true);
					if(approvers != null && approvers.size()>0){
						choice.putExtra("extra_show_selected_approvaler",(Parcelable)approvers.get(0));
					}
				}else{
					choice.putExtra("extra_show_delete_approvaler",false);
				}
				activity.startActivityForResult(choice, 1092);
			}
		}
	}
	/**
	 * Valid when the trimmed name has at least two characters; for example, " a " trims to "a" and
	 * fails.
	 */
	public boolean isStepNameValid(){
		String stepName = stepNameForm.getValue().trim();
		if(stepName.length() >= 2){
			return true;
		}
		return false;
		
	}
}
