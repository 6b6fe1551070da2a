/*
 * Wire protobuf message with two optional int64 fields, stime under tag 1 and etime under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetCcGroupsReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long stime;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long etime;

}
