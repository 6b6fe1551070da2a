/*
 * Response pairing each reimPid with a reimDefineId, read as a list from the key
 * "reimDefineIdList".
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 报销类型列表响应
 *
 */
public class ReimDefineListResponse extends BaseResponse2 {

    public static class ReimDefinePair{

        @SerializedName("reimPid")
        public Long reimPid;

        @SerializedName("reimDefineId")
        public Long reimDefineId;
    }

    @SerializedName("reimDefineIdList")
    public List<ReimDefinePair> reimDefinePairs;

}
