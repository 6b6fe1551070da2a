/*
 * Entry that ties a pid to an id and a join_time, all three as INT64 fields.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtUserTime extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long join_time;

}
