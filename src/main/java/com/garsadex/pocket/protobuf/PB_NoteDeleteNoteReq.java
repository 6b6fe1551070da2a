/*
 * Delete request naming any number of note ids under one required gid; an empty id list encodes
 * nothing.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteDeleteNoteReq extends Message {
    @ProtoField(tag = 1, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> id;
    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.INT64)
    public Long gid;
}
