package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply holding the count for one customer.
 */
public final class PB_ReceivedPaymentsCountGetByCustomerRsp extends Message {

    // Status code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    // Number of the customer's collection bills
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long cnt;
}
