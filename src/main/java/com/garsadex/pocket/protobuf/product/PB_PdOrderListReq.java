/*
 * Wire request naming one pdid and a PB_PdYearMonth, plus int32 count and skip values; every field
 * is optional and decodes as null when absent.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdOrderListReq extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long pdid;

    @ProtoField(tag = 2)
    public PB_PdYearMonth ym;

    @ProtoField(tag = 3 , type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 4 , type = Datatype.INT32)
    public Integer skip;
}
