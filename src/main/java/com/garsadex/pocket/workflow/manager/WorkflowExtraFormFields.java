/*
 * Static factories that build JSON descriptors for form-template fields, each returned as a new
 * JsonObject with a fixed id, an xtype and flags such as allowBlank and leaf. Callers put the
 * objects into a template; the factories inherited from WorkflowFormFields are also available
 * through this class.
 */
package com.garsadex.pocket.workflow.manager;

import com.google.gson.JsonObject;

/**
 * 表单公共控件
 *
 */
public class WorkflowExtraFormFields extends WorkflowFormFields {
	
	public static JsonObject createLocationField(String label, boolean allowBlank) {
		JsonObject field = new JsonObject();
		
		field.addProperty("label", label);
		field.addProperty("id", "outGoingLocations");
		field.addProperty("xtype", "locations");
		field.addProperty("allowBlank", allowBlank);
		// The atts object with a max of 10 is added only when blank is allowed; a required
		// location field gets no atts and, unlike the other factories here, no deleteAble
		// property.
		if (allowBlank) {
			JsonObject atts = new JsonObject();
			atts.addProperty("max", 10);
			field.add("atts", atts);
		}
		field.addProperty("leaf", true);
		return field;
	}
	
	public static JsonObject createDepartureTimeField(String label) {
		JsonObject field = new JsonObject();
		
		field.addProperty("label", label);
		field.addProperty("id", "departureTime");
		field.addProperty("xtype", "timefieldhour");
		field.addProperty("allowBlank", true);
		field.addProperty("leaf", true);
		field.addProperty("deleteAble", false);
		return field;
	}
	
	/**
	 * Same shape as the departure field (xtype timefieldhour); only the id differs, so the two
	 * times stay separate keys in the submitted form.
	 */
	public static JsonObject createReturnTimeField(String label) {
		JsonObject field = new JsonObject();
		
		field.addProperty("label", label);
		field.addProperty("id", "returnTime");
		field.addProperty("xtype", "timefieldhour");
		field.addProperty("allowBlank", true);
		field.addProperty("leaf", true);
		field.addProperty("deleteAble", false);
		return field;
	}
	
	public static JsonObject createGoOutTimeField(String label) {
		JsonObject field = new JsonObject();
		
		field.addProperty("label", label);
		field.addProperty("id", "goOutTime");
		// Unlike the departure and return fields, this one uses a plain textfield rather than an
		// hour picker.
		field.addProperty("xtype", "textfield");
		field.addProperty("allowBlank", true);
		field.addProperty("leaf", true);
		field.addProperty("deleteAble", false);
		return field;
	}
}
