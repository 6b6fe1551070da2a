/*
 * Wire protobuf message carrying sales statistics: an int32 result, an int64 and a double total,
 * per-month entries and a boolean end flag.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdGetStatRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long total_sales;

    /**
     * Repeated under tag 3, with each element a PB_PdMonthSales kept in received order.
     */
    @ProtoField(tag = 3 , label = Label.REPEATED)
    public List<PB_PdMonthSales> month_sales;

    @ProtoField(tag = 4 , type = Datatype.BOOL)
    public Boolean end;

    @ProtoField(tag = 5 , type = Datatype.DOUBLE)
    public Double new_total_sales;
}
