package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 进入订单页面接口请求,原型中定义为：
 * message PB_CustmAnalysisStatReq
 * {
 * optional PB_CustmAnalysisCond  cond = 1;//查询条件
 * optional int64 lable_id = 2;//客户标签id
 * }
 */
public final class PB_CustmAnalysisStatReq extends Message {

    /**
     * 查询条件
     */
    @ProtoField(tag = 1)
    public PB_CustmAnalysisCond cond;

    /**
     * 客户标签id
     */
    @ProtoField(tag = 2, type = INT64)
    public Long lable_id;

}
