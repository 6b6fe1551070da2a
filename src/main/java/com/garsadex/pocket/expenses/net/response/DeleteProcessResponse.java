/*
 * Response whose "data" object holds a total count and a list of ReimDelJson entries.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ReimDelJson;

import java.util.List;

/**
 * 删除审批响应
 *
 */
public class DeleteProcessResponse extends BaseResponse2 {

    public class DeleteProcessData{

        /**
         * Primitive int, so 0 when the key is missing.
         */
        @SerializedName("total")
        public int total;

        @SerializedName("delProcessList")
        public List<ReimDelJson> delProcessList;
    }
    @SerializedName("data")
    public DeleteProcessData data;
}
