package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 根据订单id获取合同列表
 *
 */
public final class PB_ContractGetByOrderReq extends Message {
    // 订单id
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long order_id;
}
