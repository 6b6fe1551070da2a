package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 进入客户简析页面的接口的应答，原型定义为：
 * message PB_CustmAnalysisIrRsp
 * {
 * optional int32 result = 1;//请求执行结果
 * optional int64 ir_token = 2;//用来请求分析详情
 * optional int32 count  =  3;//客户数量
 * }
 */
public final class PB_CustmAnalysisIrRsp extends Message {

    /**
     * 请求执行结果
     */
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    /**
     * 用来请求分析详情
     */
    @ProtoField(tag = 2, type = INT64)
    public Long ir_token;

    /**
     * 客户数量
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer count;

}
