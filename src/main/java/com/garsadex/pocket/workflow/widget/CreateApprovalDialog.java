/*
 * Shows a dialog for one approval step: the user types a step name and picks approvers, and
 * buildStep turns these into a WorkflowStep. The chosen contacts are kept as the approver form's
 * tag, and the picker, setApprovers and buildStep all read or write that tag. Picking is done in
 * another screen started from the host activity, so results must come back through that activity,
 * which then calls setApprovers. A static instance reference lives from construction until
 * dismiss, and the chooser's clear-approvers callback uses it to reach the open dialog.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.common.SelectContactActivity;
import com.garsadex.pocket.workflow.manager.param.IDName;
import com.garsadex.pocket.workflow.manager.param.WorkflowStep;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CreateApprovalDialog extends BaseDialog {
    private TextImageNormalForm approverForm;
    private PureEditableForm stepNameForm;
    protected boolean editable = true;
    private WorkflowStep step;
	/**
	 * Set in the constructor and cleared in dismiss. MyDeleteClickListener reads it, and it only
	 * ever points at the most recently constructed dialog.
	 */
	private static CreateApprovalDialog instance = null;

    /** The screen that opened the dialog. */
    private Context hostContext;

    public CreateApprovalDialog(Context context) {
        super(context);
        this.hostContext = context;
        setCanceledOnTouchOutside(false);
		instance = this;
    }
    
    public void setEditable(boolean editable){
    	this.editable = editable;
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.view_workflow_approval_message;
    }

    /**
     * Binds the step-name and approver fields from the content layout. Tapping the approver field
     * opens the picker.
     */
    @Override
    protected void bindContent(View parentView) {
        //步骤名称
        stepNameForm = (PureEditableForm) parentView.findViewById(R.id.pef_step_name_of_edit_approval_dialog);
        //审批人
        approverForm = (TextImageNormalForm) parentView.findViewById(R.id.tinf_approver_of_edit_approval_dialog);
        approverForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openApproverPicker();
            }
        });
        approverForm.setHintValue(R.string.xuantian);
    }


    /**
     * Both branches need the host context to be an Activity, and when it is not, nothing happens.
     * In editable mode the tagged contacts are copied into a new list for the chooser, and a clear
     * button is offered only when that copy is non-empty. Otherwise SelectContactActivity is
     * started, and its result returns to the host activity under request code 1092.
     */
    public void openApproverPicker() {
    	
        // 选择审批人
        if(editable && hostContext instanceof Activity){
        	Activity activity=(Activity) hostContext;        	
	    	Object contactsObj=approverForm.getTag();
	    	List<Contact> contacts = null;
	    	if(contactsObj!=null&&contactsObj instanceof List<?>){
	    		List<Contact> codeContacts=(List<Contact>) contactsObj;
	    		if(codeContacts!=null&&codeContacts.size()>0){
	    			contacts = new ArrayList<Contact>();
	        		contacts.addAll(codeContacts);
	    		}
	    	}
	    	String delButtonText=null;
	    	ChooserParamHolder.ClickListener delClickListener=null;
        	if(contacts!=null&&contacts.size()>0){
        		delButtonText=activity.getString(R.string.clear_approvaler);
        		delClickListener=new MyDeleteClickListener();
        	}
	    	ChooserParams params = ChooserFactory.create(activity,activity.getString(R.string.select_approval_person),
					activity.getString(R.string.select_approval_person_tip),contacts, 1002,delButtonText,null);
			if (delClickListener != null) {
				params.setClickListener(delClickListener);
			}
			params.topTipBgColor=getContext().getResources().getColor(R.color.top_static_tip_bg);
			IntentManager.MiscIntents.startChooserFromParam(activity, params);
	        
        }else if(this.hostContext instanceof Activity){
            final Activity activity=(Activity) this.hostContext;
            Intent intent = new Intent(activity,SelectContactActivity.class);
        	intent.putExtra("extra_title", activity.getString(R.string.select_approval_person));
			intent.putExtra("extra_task_name", activity.getString(R.string.select_approval_person_tip));
			intent.putExtra("extra_choose_type", SelectContactActivity.ChooseType.STATIC);
			intent.putExtra("extra_is_enter_anim", SelectContactActivity.AnimType.ANIM_SCALE);

			Object contactsObj=approverForm.getTag();
			// Delete is offered whenever the tag holds a list, even an empty one. Only the first
			// contact is passed as the current selection.
			if(contactsObj!=null&&contactsObj instanceof List<?>){
				List<Contact> contacts=(List<Contact>) contactsObj;
				intent.putExtra("extra_show_delete_approvaler", true);
				if(contacts!=null&&contacts.size()>0){
					intent.putExtra("extra_show_selected_approvaler", (Parcelable) contacts.get(0));
				}
			}else{
				intent.putExtra("extra_show_delete_approvaler", false);
			}
			activity.startActivityForResult(intent, 1092);
		}
    }

    /**
     * Clears the static reference even when the dialog was not showing, so the clear-approvers
     * callback cannot reach a dismissed dialog.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
	    instance = null;
    }

    /**
     * Focuses the name field, then asks for the keyboard 200 ms later. This casts the host context
     * to Activity, so it requires one.
     */
    @Override
    public void show() {
        super.show();
        stepNameForm.requestInputFocus();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				KeyboardUtils2.showKeyboard((Activity) hostContext, stepNameForm.getEditText());
            }
        }, 200);
    }

    /**
     * A null or empty list resets the tag, the hint and the value. One contact shows that
     * contact's name. More than one shows the count plus the "people" string, so 3 contacts give
     * "3" followed by that text.
     */
    public void setApprovers(List<Contact> contacts) {
        if (null == contacts || contacts.isEmpty()) {
            approverForm.setTag(null);
			approverForm.setHintValue(R.string.xuantian);
			approverForm.setValue("");
		} else {
            approverForm.setTag(contacts);
            int size = contacts.size();
            String showName = null;
            if (size > 1) {
                showName = (size + getContext().getString(R.string.people));
            } else {
                showName = (contacts.get(0).getName());
            }
            approverForm.setValue(showName);
        }
    }
    
    /**
     * Reuses the same step object across calls. Executors are replaced on every call, so clearing
     * approvers leaves the step with no executors.
     */
    public WorkflowStep buildStep(){
    	if(step == null){
    		step = new WorkflowStep();
    	}
    	step.setName(stepNameForm.getValueTrim());
    	step.getExecutors().clear();
    	
    	// The tag is cast to a list here, so the tag must only ever be a list of Contact or null.
    	// Each contact becomes an IDName holding its server id as a string and its name.
    	Object codeContacts=approverForm.getTag();
    	if(codeContacts!=null && ((List<?>) codeContacts).size()>0){
    		List<Contact> contacts=(List<Contact>) codeContacts;
    		List<IDName> executors=new ArrayList<IDName>();
    		for(Contact c:contacts){
    			IDName executor=new IDName();
    			executor.id=String.valueOf(c.getServerId());
    			executor.realname=c.getName();
    			executors.add(executor);
    		}
    		step.getExecutors().clear();
    		step.getExecutors().addAll(executors);
    	}
    	
    	return step;
    }

    /**
     * Checks the trimmed length. " a " trims to "a", which has length 1 and fails, while "ab"
     * passes.
     */
    public boolean isStepNameValid(){
    	String name=stepNameForm.getValue().trim();
    	if(name.length()>=2){
    		return true;
    	}else{
    		return false;
    	}
    }

	/**
	 * When the chooser's clear button is tapped, it closes the chooser screen and then empties the
	 * open dialog's approvers, if a dialog is still registered.
	 */
	static class MyDeleteClickListener implements ChooserParamHolder.ClickListener{
		@Override
		public void onClick(BaseFragmentActivity activity) {
			activity.finish();
			if(null != instance) {
				instance.setApprovers((List<Contact>) null);
			}
		}
	}

}
