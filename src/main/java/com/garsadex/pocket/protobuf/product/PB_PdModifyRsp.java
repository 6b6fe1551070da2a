/*
 * Wire response returning an int32 result and, under tag 2, a PB_Product message; unset fields
 * decode as null.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdModifyRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_Product product;
}
