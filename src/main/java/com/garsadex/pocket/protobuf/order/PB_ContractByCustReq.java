/*
 * Asks for the contracts of customer_id in batches of at most count, with last_contract marking
 * the point to continue after.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ContractByCustReq extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long customer_id;
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;
    @ProtoField(tag = 3)
    public PB_Contract last_contract;
}
