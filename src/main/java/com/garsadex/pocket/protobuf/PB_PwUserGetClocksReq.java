/*
 * Wire protobuf request carrying one INT64 date under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwUserGetClocksReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long date;

}
