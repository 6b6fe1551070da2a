package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 提交请求报文模板
 *
 */
public class ReimburseSubmitRequest extends BaseRequest {

    //报销模板ID
    @SerializedName("reimDefineId")
    public Long reimDefineId;

    //报销单ID列表
    @SerializedName("reimPid")
    public List<Long> reimPidList;

    //审批人列表
    @SerializedName("approve")
    public List<Long> approveList;

    //出纳
    @SerializedName("cashier")
    public Long cashier;

}
