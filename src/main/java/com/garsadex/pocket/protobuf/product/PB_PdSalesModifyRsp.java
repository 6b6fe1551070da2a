/*
 * Wire response holding only an int32 result, null if the sender omitted it.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSalesModifyRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;
}
