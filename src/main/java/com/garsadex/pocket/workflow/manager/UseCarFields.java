/*
 * Supplies form-field descriptions for the car-use workflow form. Each call builds a fresh
 * JsonObject. The xxxItem methods set, by hand, a localized label, a fixed id and xtype, the
 * caller's allowBlank, leaf true and deleteAble false. The createXxxField methods delegate to the
 * inherited createField with a string resource, id and xtype. Times here use the timefieldhour
 * xtype rather than the timefieldYMD used in other forms.
 */
package com.garsadex.pocket.workflow.manager;

import com.google.gson.JsonObject;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

/**
 * 用车申请
 */
public class UseCarFields extends WorkflowFormFields {

    /**
     * carOutTime and carInTime share the timefieldhour xtype; this class sets no rule linking the
     * two times.
     */
    public static JsonObject carOutTimeItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.use_car_out_time));
        item.addProperty("id", "carOutTime");
        item.addProperty("xtype", "timefieldhour");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    public static JsonObject carInTimeItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.use_car_in_time));
        item.addProperty("id", "carInTime");
        item.addProperty("xtype", "timefieldhour");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    public static JsonObject destinationItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.use_car_dest));
        item.addProperty("id", "destination");
        item.addProperty("xtype", "textfield");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    public static JsonObject carMessageItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.use_car_info));
        item.addProperty("id", "carMessage");
        item.addProperty("xtype", "textfield");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    /**
     * Uses the boolean xtype, the only one in this class; allowBlank still applies to it as it
     * does to text items.
     */
    public static JsonObject isDriverItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.use_car_is_driver));
        item.addProperty("id", "isDriver");
        item.addProperty("xtype", "boolean");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    /** 维修地点 */
    public static JsonObject createRepairLocationField(boolean allowBlank) {
        // Repair location, appointment time and contact are built through createField; the first
        // and last of these are textfield.
        return createField(R.string.workflow_field_repair_location, "repairLocation", "textfield", allowBlank);
    }

    /** 预约时间 */
    public static JsonObject createAppointmentTimeField(boolean allowBlank) {
        // Uses timefieldhour like carOutTimeItem, but is built through createField rather than by
        // hand.
        return createField(R.string.workflow_field_appointment_time, "appointmentTime", "timefieldhour", allowBlank);
    }

    /** 联系人 */
    public static JsonObject createContactField(boolean allowBlank) {
        return createField(R.string.workflow_field_contact, "contact", "textfield", allowBlank);
    }
}
