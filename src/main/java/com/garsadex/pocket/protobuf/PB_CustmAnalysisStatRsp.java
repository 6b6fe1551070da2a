package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 进入订单页面接口应答，原型中定义为：
 * message PB_CustmAnalysisStatRsp
 * {
 * optional int32 result = 1;//表示拉取数据成功
 * optional int32 new_custm_cnt = 2;//新增客户
 * optional int32 lw_cnt = 3;//可流失客户
 * optional int32 follow_cnt = 4;//有效跟进
 * optional int32 nit_cnt =  5;//未及时跟进
 * optional int32 order_cnt = 6;//成交客户
 * optional int32 money_back_cnt = 7;//回款客户
 * optional PB_CustmOaList order_analysis = 8;//订单分析
 * optional int64 token = 9;//用于请求排行榜
 * }
 */
public final class PB_CustmAnalysisStatRsp extends Message {

    /**
     * 表示拉取数据成功
     */
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    /**
     * 新增客户
     */
    @ProtoField(tag = 2, type = INT32)
    public Integer new_custm_cnt;

    /**
     * 可流失客户
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer lw_cnt;

    /**
     * 有效跟进
     */
    @ProtoField(tag = 4, type = INT32)
    public Integer follow_cnt;

    /**
     * 未及时跟进
     */
    @ProtoField(tag = 5, type = INT32)
    public Integer nit_cnt;

    /**
     * 成交客户
     */
    @ProtoField(tag = 6, type = INT32)
    public Integer order_cnt;

    /**
     * 回款客户
     */
    @ProtoField(tag = 7, type = INT32)
    public Integer money_back_cnt;

    /**
     * 订单分析
     */
    @ProtoField(tag = 8)
    public PB_CustmOaList order_analysis;

    /**
     * 用于请求排行榜
     */
    @ProtoField(tag = 9, type = INT64)
    public Long token;

}
