package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Paged listing for one customer; create_time serves as the paging point.
 */
public final class PB_ReceivedPaymentsGetByCustomerReq extends Message {

    // customer id
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long customer_id;

    // the number to be pulled
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;

    // creation time
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long create_time;
}
