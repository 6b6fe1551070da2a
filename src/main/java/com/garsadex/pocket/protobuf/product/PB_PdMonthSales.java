/*
 * Wire message for one month of sales, nested in PB_PdGetStatRsp, keyed by a PB_PdYearMonth with
 * both int64 and double sales values.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdMonthSales extends Message {

    @ProtoField(tag = 1)
    public PB_PdYearMonth ym;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long sales;

    @ProtoField(tag = 3 , type = Datatype.DOUBLE)
    public Double new_sales;
}
