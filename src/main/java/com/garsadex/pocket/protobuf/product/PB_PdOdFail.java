/*
 * Wire message pairing an int32 result with the int64 order_id it belongs to.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdOdFail extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long order_id;
}
