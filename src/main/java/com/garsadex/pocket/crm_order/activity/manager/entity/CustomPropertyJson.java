/*
 * Gson target for a property's jsonValue: "atts" is read as an untyped map and "value" as a
 * string.
 */
package com.garsadex.pocket.crm_order.activity.manager.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CustomPropertyJson {
    @SerializedName("atts")
    public Map<String, Object> attributes;
    @SerializedName("value")
    public String value;
}
