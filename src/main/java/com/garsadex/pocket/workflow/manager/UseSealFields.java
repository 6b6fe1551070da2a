/*
 * Supplies form-field descriptions for the seal-use workflow form, building new Gson JsonObjects
 * on each call. Hand-built items set label, id, xtype, allowBlank, leaf true and deleteAble false.
 * The createXxxField methods delegate to the inherited createField. All three createXxxField
 * methods use timefieldhour, while sealDateItem uses timefieldYMD.
 */
package com.garsadex.pocket.workflow.manager;

import com.google.gson.JsonObject;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

/**
 * 印章使用
 */
public class UseSealFields extends WorkflowFormFields {

    /**
     * The id and the xtype are the same string, officSealType.
     */
    public static JsonObject sealTypeItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.use_seal_type));
        item.addProperty("id", "officSealType");
        item.addProperty("xtype", "officSealType");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    /**
     * The id is the generic "date" rather than a form-specific one, so it would clash with any
     * other item using that id in the same form.
     */
    public static JsonObject sealDateItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.use_seal_date));
        item.addProperty("id", "date");
        item.addProperty("xtype", "timefieldYMD");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    /**
     * Uses the fileslistItem xtype; its label comes from R.string.file_tilte.
     */
    public static JsonObject filesItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.file_tilte));
        item.addProperty("id", "files");
        item.addProperty("xtype", "fileslistItem");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    /** 时间 */
    public static JsonObject createTimeField(boolean allowBlank) {
        return createField(R.string.workflow_field_time, "time", "timefieldhour", allowBlank);
    }

    /** 解封时间 */
    public static JsonObject createUnsealTimeField(boolean allowBlank) {
        return createField(R.string.workflow_field_unseal_time, "unsealTime", "timefieldhour", allowBlank);
    }

    /** 结束时间 */
    public static JsonObject createEndTimeField(boolean allowBlank) {
        return createField(R.string.workflow_field_end_time, "endTime", "timefieldhour", allowBlank);
    }
}
