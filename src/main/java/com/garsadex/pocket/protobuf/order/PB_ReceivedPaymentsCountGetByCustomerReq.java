/*
 * Wire protobuf request holding a single 64-bit customer id under tag 1.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentsCountGetByCustomerReq extends Message {

    //  customer id
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long customer_id;
}
