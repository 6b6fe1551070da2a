/*
 * Per-user track summary. It holds a pid, name and apartment strings, a gid, day counts for need,
 * normal, not_full and lost, lost_hours, and an INT64 move_distance.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtUserTrackSummary extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * STRING fields are encoded on the wire as length-prefixed UTF-8 bytes.
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String name;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String apartment;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long gid;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer need_days;

    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer normal_days;

    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public Integer not_full_days;

    @ProtoField(tag = 8, type = Message.Datatype.INT32)
    public Integer lost_days;

    @ProtoField(tag = 9, type = Message.Datatype.INT32)
    public Integer lost_hours;

    @ProtoField(tag = 10, type = Message.Datatype.INT64)
    public Long move_distance;

}
