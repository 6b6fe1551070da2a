/*
 * Request carrying a list of Long ids; the key is the singular "reimDefineId" although its value
 * is an array.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 报销类型ID列表请求
 *
 */
public class ReimDefineIdsRequest extends BaseRequest {

    @SerializedName("reimDefineId")
    public List<Long> reimDefineIds;
}
