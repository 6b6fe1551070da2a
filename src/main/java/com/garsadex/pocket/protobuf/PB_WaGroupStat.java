/*
 * Message pairing an optional INT64 gid with an INT32 count; neither field is REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaGroupStat extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long gid;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer count;

}
