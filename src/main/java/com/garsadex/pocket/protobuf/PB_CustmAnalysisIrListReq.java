package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 获取客户简析列表的请求，原型定义为：
 * message PB_CustmAnalysisIrListReq
 * {
 * optional PB_CustmAnalysisCond cond = 1;//查询条件
 * optional int64  last_lftime = 2;//上次查询结果中最后一条流时间，客户端第一次查询时，取0(按流时间由大到小查)
 * optional int64  size        = 3;//此次返回的数量
 * optional int64  ir_token    = 4;//简析请求得到的ir_token，首次查询从0开始
 * optional int64  last_cid    = 5;//上次查询结果中最后一条cid，客户端第一次查询时，取0(当查询结果按流时间由大到小排序时)
 * }
 */
public final class PB_CustmAnalysisIrListReq extends Message {

    /**
     * 查询条件
     */
    @ProtoField(tag = 1)
    public PB_CustmAnalysisCond cond;

    /**
     * 上次查询结果中最后一条流时间，客户端第一次查询时，取0(按流时间由大到小查)
     */
    @ProtoField(tag = 2, type = INT64)
    public Long last_lftime;

    /**
     * 此次返回的数量
     */
    @ProtoField(tag = 3, type = INT64)
    public Long size;

    /**
     * 简析请求得到的ir_token，首次查询从0开始
     */
    @ProtoField(tag = 4, type = INT64)
    public Long ir_token;
    /**
     * 上次查询结果中最后一条cid，客户端第一次查询时，取0(当查询结果按流时间由大到小排序时)
     */
    @ProtoField(tag = 5, type = INT64)
    public Long last_cid;

}
