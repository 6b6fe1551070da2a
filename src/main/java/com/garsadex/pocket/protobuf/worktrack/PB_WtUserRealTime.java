/*
 * One user's real-time entry, made up of a pid, an INT32 type, a nested PB_WtPoint, the INT32
 * exception_type and noneed_type codes, and a join_time.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtUserRealTime extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer type;

    /**
     * Nested message field, so tag 3 carries a whole PB_WtPoint.
     */
    @ProtoField(tag = 3)
    public PB_WtPoint point;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer exception_type;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer noneed_type;

    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long join_time;

}
