/*
 * Supplies form-field descriptions for the leave-office workflow form. Each static method returns
 * a new JsonObject per call, so callers can change one without touching another. The xxxItem
 * methods build the object by hand with a localized label, a fixed id and xtype, the caller's
 * allowBlank flag, leaf set to true and deleteAble set to false. The createXxxField methods
 * instead pass a string resource, id and xtype to the inherited createField.
 */
package com.garsadex.pocket.workflow.manager;

import com.google.gson.JsonObject;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

/**
 * 离职申请
 */
public class LeaveOfficeFields extends WorkflowFormFields {
	
	
	/**
	 * Gives the same label, id and xtype as RegularWorkFields.positionItem, so the two produce
	 * identical items.
	 */
	public static JsonObject positionItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label", MoaApplication.getInstance2().getString(R.string.regular_work_position));
		item.addProperty("id", "position");
		item.addProperty("xtype","textfield");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}
	
	/**
	 * Produces the same item as RegularWorkFields.entryTimeItem, with the timefieldYMD xtype that
	 * dimissionTimeItem also uses.
	 */
	public static JsonObject entryTimeItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label", MoaApplication.getInstance2().getString(R.string.entry_date));
		item.addProperty("id", "entryTime");
		item.addProperty("xtype","timefieldYMD");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}
	
	public static JsonObject dimissionTimeItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label", MoaApplication.getInstance2().getString(R.string.leave_office_date));
		item.addProperty("id", "dimissionTime");
		item.addProperty("xtype","timefieldYMD");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}
	
	/**
	 * This is the only item in this class with the personstype xtype; the others use textfield or
	 * timefieldYMD.
	 */
	public static JsonObject handoverPersonItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label", MoaApplication.getInstance2().getString(R.string.leave_office_handover_person));
		item.addProperty("id", "handoverPerson");
		item.addProperty("xtype","personstype");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}
	
	/**
	 * Uses the id "leaveReason", as createLeaveReasonField below does, but takes its label from a
	 * different string resource; a form holding both would carry two items with one id.
	 */
	public static JsonObject leaveReasonItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label", MoaApplication.getInstance2().getString(R.string.leave_office_leave_reason));
		item.addProperty("id", "leaveReason");
		item.addProperty("xtype","textfield");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}
	
	public static JsonObject handoverMattersItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label", MoaApplication.getInstance2().getString(R.string.leave_office_handover_matters));
		item.addProperty("id", "handoverMatters");
		item.addProperty("xtype","textfield");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}

    /** 离职人员 */
    public static JsonObject createLeavingStaffField(boolean allowBlank) {
        // Every createXxxField here uses the textfield xtype; only the resource, id and allowBlank
        // vary.
        return createField(R.string.workflow_field_leaving_staff, "leavingStaff", "textfield", allowBlank);
    }

    /** 离职原因 */
    public static JsonObject createLeaveReasonField(boolean allowBlank) {
        return createField(R.string.workflow_field_leave_reason, "leaveReason", "textfield", allowBlank);
    }

    /** 协助离职 */
    public static JsonObject createAssistField(boolean allowBlank) {
        return createField(R.string.workflow_field_assist, "assist", "textfield", allowBlank);
    }

    /** 工作交接 */
    public static JsonObject createHandoverField(boolean allowBlank) {
        // The id "handover" differs from handoverMattersItem's "handoverMatters", so the two are
        // separate fields.
        return createField(R.string.workflow_field_handover, "handover", "textfield", allowBlank);
    }

    /** 离职面谈 */
    public static JsonObject createExitInterviewField(boolean allowBlank) {
        return createField(R.string.workflow_field_exit_interview, "exitInterview", "textfield", allowBlank);
    }
}
