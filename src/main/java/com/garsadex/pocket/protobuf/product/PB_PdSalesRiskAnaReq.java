/*
 * Wire request with two int32 fields, count and from, both optional and null when absent.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSalesRiskAnaReq extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 2 , type = Datatype.INT32)
    public Integer from;
}
