/*
 * Sync response with a global version, changed forms as ReimProcessJson entries, and ids of
 * deleted forms as strings under "delreimburseList".
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ReimProcessJson;

import java.util.List;

/**
 * 报销单同步信息返回
 *
 */
public class ReimburseSyncResponse extends BaseResponse2 {

    @SerializedName("globalVersion")
    public Integer globalVersion;

    @SerializedName("reimburseList")
    public List<ReimProcessJson> reimburseList;
    
    @SerializedName("delreimburseList")
    public List<String> delReimburseIds;

}
