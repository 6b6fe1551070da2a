/*
 * Holds a process form template from JSON: the process name and type, the field layout from the
 * "view" key and the raw "data" object. useCustm starts as "0".
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.workflow.custom.item.ItemField;

import java.util.List;

public class ProcessTemplate {
    @SerializedName("processName")
    public String processName;

    @SerializedName("processTypeId")
    public String processTypeId;

    @SerializedName("useCustm")
    public String useCustm = "0";
    @SerializedName("view")
    public List<ItemField> items;
    @SerializedName("data")
    public JsonObject data;
}
