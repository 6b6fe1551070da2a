/*
 * Wire message pairing an int32 result with an int64 fail value; PB_PdSetClassRsp carries a list
 * of them.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdResult extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long fail;
}
