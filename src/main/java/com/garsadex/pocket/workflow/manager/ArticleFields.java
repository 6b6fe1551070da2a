/*
 * Builds form-field descriptions for an article workflow form as new Gson JsonObjects, each with a
 * label, id, xtype and blank rule, either by hand or through the inherited createField helper.
 */
package com.garsadex.pocket.workflow.manager;

import com.google.gson.JsonObject;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

public class ArticleFields extends WorkflowFormFields {

    /**
     * The label is resolved from a string resource at each call; leaf is always true and
     * deleteAble always false.
     */
    public static JsonObject articleItem(boolean allowBlank) {
        JsonObject item = new JsonObject();
        item.addProperty("label", MoaApplication.getInstance2().getString(R.string.article));
        item.addProperty("id", "officArticle");
        item.addProperty("xtype", "officArticlelistItem");
        item.addProperty("allowBlank", allowBlank);
        item.addProperty("leaf", true);
        item.addProperty("deleteAble", false);
        return item;
    }

    /** 汇报时间 */
    public static JsonObject createReportTimeField(boolean allowBlank) {
        return createField(R.string.workflow_field_report_time, "reportTime", "timefieldYMD", allowBlank);
    }
}
