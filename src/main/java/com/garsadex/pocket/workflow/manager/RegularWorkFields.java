/*
 * Supplies form-field descriptions for the regular-work workflow form as new Gson JsonObjects. The
 * hand-built xxxItem methods fill in label, id, xtype, allowBlank, a true leaf flag and a false
 * deleteAble flag. The createXxxField methods hand a string resource, id and xtype to the
 * inherited createField. positionItem and entryTimeItem yield the same items as their namesakes in
 * LeaveOfficeFields.
 */
package com.garsadex.pocket.workflow.manager;

import com.google.gson.JsonObject;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

/**
 * 转正申请
 */
public class RegularWorkFields extends WorkflowFormFields{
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
	
	/**
	 * Shares the timefieldYMD xtype with entryTimeItem, so both dates use the same input type.
	 */
	public static JsonObject regularWorkTimeItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label", MoaApplication.getInstance2().getString(R.string.regular_work_date));
		item.addProperty("id", "regularWorkTime");
		item.addProperty("xtype","timefieldYMD");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}
	
	public static JsonObject summaryItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label",  MoaApplication.getInstance2().getString(R.string.regular_work_summary));
		item.addProperty("id", "summary");
		item.addProperty("xtype","textfield");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}

	/**
	 * The label comes from R.string.regular_work_suggest but the id is "opinion"; code reading the
	 * value must use the id, not the resource name.
	 */
	public static JsonObject opinionItem(boolean allowBlank){
		JsonObject item = new JsonObject();
		item.addProperty("label",  MoaApplication.getInstance2().getString(R.string.regular_work_suggest));
		item.addProperty("id", "opinion");
		item.addProperty("xtype","textfield");
		item.addProperty("allowBlank", allowBlank);
		item.addProperty("leaf", true);
		item.addProperty("deleteAble", false);
		return item;
	}

    /** 规格型号 */
    public static JsonObject createModelField(boolean allowBlank) {
        // The model, quantity, purpose and estimatedPrice fields take their labels from
        // workflow_field_* resources rather than regular_work_* ones.
        return createField(R.string.workflow_field_model, "model", "textfield", allowBlank);
    }

    /** 数量 */
    public static JsonObject createQuantityField(boolean allowBlank) {
        return createField(R.string.workflow_field_quantity, "quantity", "textfield", allowBlank);
    }

    /** 用途 */
    public static JsonObject createPurposeField(boolean allowBlank) {
        return createField(R.string.workflow_field_purpose, "purpose", "textfield", allowBlank);
    }

    /** 估算价格 */
    public static JsonObject createEstimatedPriceField(boolean allowBlank) {
        // This is the only field in this class with the amountfield xtype; quantity stays a
        // textfield.
        return createField(R.string.workflow_field_estimated_price, "estimatedPrice", "amountfield", allowBlank);
    }
}
