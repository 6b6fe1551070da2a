/*
 * Wire request holding a single int32 version field under tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetUnitReq extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer version;
}
