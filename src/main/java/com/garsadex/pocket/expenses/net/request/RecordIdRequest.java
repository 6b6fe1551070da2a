/*
 * Request carrying one record id, sent under the JSON key "id".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 记录ID请求
 *
 */
public class RecordIdRequest extends BaseRequest {

    @SerializedName("id")
    public Long recordId;
}
