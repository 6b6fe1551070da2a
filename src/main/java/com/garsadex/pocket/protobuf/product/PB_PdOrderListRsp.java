/*
 * Wire response with an int32 result and a repeated list of PB_PdSale records, one per entry
 * received.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdOrderListRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , label = Label.REPEATED)
    public List<PB_PdSale> sales;
}
