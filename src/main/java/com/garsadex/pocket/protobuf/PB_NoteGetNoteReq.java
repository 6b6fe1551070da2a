/*
 * Request for a single note, identified by both id and gid; each is INT64 and declared required.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteGetNoteReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.INT64)
    public Long id;
    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.INT64)
    public Long gid;
}
