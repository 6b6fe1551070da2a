/*
 * Gson wrapper that reads one ItemValue from the "value" key of a JSON object.
 */
package com.garsadex.pocket.crm_order.activity.manager.entity;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.workflow.custom.item.ItemValue;

public class ItemValueWrapper {
    @SerializedName("value")
    public ItemValue item;
}
