/*
 * Static factories for shared JSON form-field descriptors, each marked as a leaf that cannot be
 * deleted. Labels come from the application's string resources or from the caller. Subclasses add
 * more specific fields on top of these.
 */
package com.garsadex.pocket.workflow.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

/**
 * 表单公共控件
 *
 */
public class WorkflowFormFields {
	
	public static JsonObject createPhotoField(boolean allowBlank) {
		JsonObject field = new JsonObject();
		
		// The label is resolved through the application instance, so MoaApplication must already
		// be set up before this is called.
		Context context = MoaApplication.getInstance2();
		field.addProperty("label", context.getString(R.string.photo_prove));
		field.addProperty("id", "photo");
		field.addProperty("xtype", "photofield");
		field.addProperty("allowBlank", allowBlank);
		field.addProperty("leaf", true);
		field.addProperty("deleteAble", false);
		return field;
	}
	
	public static JsonObject createReasonField(String label, boolean allowBlank) {
		JsonObject field = new JsonObject();
		
		field.addProperty("label", label);
		// The id is fixed, so a template holding two reason fields would have duplicate ids.
		field.addProperty("id", "reason");
		field.addProperty("xtype", "textfield");
		field.addProperty("allowBlank", allowBlank);
		field.addProperty("leaf", true);
		field.addProperty("deleteAble", false);
		return field;
	}
	
	

	/** A fixed, undeletable field of the template: label from resources, id, xtype. */
	protected static JsonObject createField(int labelRes, String id, String xtype, boolean allowBlank) {
		JsonObject field = new JsonObject();
		// labelRes must be a valid string resource id; the Android Resources lookup throws if it
		// is not found.
		field.addProperty("label", MoaApplication.getInstance2().getString(labelRes));
		field.addProperty("id", id);
		field.addProperty("xtype", xtype);
		field.addProperty("allowBlank", allowBlank);
		field.addProperty("leaf", true);
		field.addProperty("deleteAble", false);
		return field;
	}
}
