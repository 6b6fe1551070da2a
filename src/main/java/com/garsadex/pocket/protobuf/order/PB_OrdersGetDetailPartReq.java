package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Asks for part of one order's detail by id.
 */
public final class PB_OrdersGetDetailPartReq extends Message
{
    /**
     * 合同id
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long order_id;
}
