/*
 * Answers one page of the customer brief-analysis list with a result code, the customers found,
 * and an ended flag that lets the client stop paging.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 获取客户简析列表的应答
 */
public final class PB_CustmAnalysisIrListRsp extends Message {

    /**
     * 返回结果码参考rescode.proto
     */
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    /**
     * Customers in this page, in the order they were encoded.
     */
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_Customer> custms;

    /**
     * >0时，已结束,下次可以不用传last_lfime和last_cid(直接传0)
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer ended;

}
