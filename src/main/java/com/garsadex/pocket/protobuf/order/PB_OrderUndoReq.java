package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Batch revoke request; every order is revoked independently.
 */
public final class PB_OrderUndoReq extends Message
{
    /**
     * 要撤销的订单
     */
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_Order> orders;
}
