/*
 * Wire protobuf message with optional int64 stime and etime and a repeated int64 uids list under
 * tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCusNumsByUidsReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long stime;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long etime;

    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> uids;
}
