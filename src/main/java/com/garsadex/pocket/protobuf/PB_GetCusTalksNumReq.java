/*
 * Wire protobuf message with two optional int64 fields, cusid under tag 1 and saleid under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetCusTalksNumReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long cusid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long saleid;

}
