/*
 * Note list request with a required gid and count, an optional prev_id, and a repeated next_id
 * list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteGetNotesReq extends Message {
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.INT64)
    public Long gid;
    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.INT32)
    public Integer count;
    /**
     * Left null when unset, in which case it is omitted from the encoding.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long prev_id;
    @ProtoField(tag = 4, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> next_id;
}
