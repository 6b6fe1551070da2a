package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Restores orders by id; the id list may hold several orders.
 */
public final class PB_OrderRecoveryReq extends Message
{
    @ProtoField(tag = 1, label = Label.REPEATED, type = Datatype.INT64)
    public List<Long> order_id;
}
