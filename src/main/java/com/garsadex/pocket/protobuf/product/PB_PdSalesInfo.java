/*
 * Wire message giving one pdid its sales as int64 sales and as double new_sales, each stored
 * separately.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSalesInfo extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long pdid;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long sales;

    @ProtoField(tag = 3 , type = Datatype.DOUBLE)
    public Double new_sales;
}
