/*
 * Wire message identifying a product entry by its int64 pdid and int32 version; PB_PdOrderGetReq
 * sends a list of these.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdInfo extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long pdid;

    @ProtoField(tag = 2 , type = Datatype.INT32)
    public Integer version;
}
