/*
 * Wire request with int64 did and pdid fields under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdShareGetUrlReq extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long pdid;
}
