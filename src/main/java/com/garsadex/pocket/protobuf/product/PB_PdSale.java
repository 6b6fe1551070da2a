/*
 * Wire message for one sale line in PB_PdOrderListRsp: pdid, order_id, custm_id, and the amount
 * held twice, as int64 pd_sales and as double new_sales.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSale extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long pdid;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long order_id;

    @ProtoField(tag = 3 , type = Datatype.INT64)
    public Long pd_sales;

    @ProtoField(tag = 4 , type = Datatype.INT64)
    public Long custm_id;

    @ProtoField(tag = 5 , type = Datatype.DOUBLE)
    public Double new_sales;
}
