/*
 * One element of the trend_anas list in PB_PdTrendAnaRsp, carried as a Wire message with an int32,
 * an int64 and a double at tags 1 to 3.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdTrendAnaResult extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer no;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long value;

    @ProtoField(tag = 3, type = Datatype.DOUBLE)
    public Double new_sales;

}
