/*
 * Request that carries a list of Long ids under the JSON key "ids".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ID列表请求
 *
 */
public class IdsRequest extends BaseRequest {

    @SerializedName("ids")
    public List<Long> ids;
}
