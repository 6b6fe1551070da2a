/*
 * Wire message holding an int32 result and a boolean on_sale, each null when the sender left it
 * out.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdOnSaleCheckRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , type = Datatype.BOOL)
    public Boolean on_sale;
}
