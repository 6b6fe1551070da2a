/*
 * Reply with an INT32 result and the fetched PB_Note, which is null when not sent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteGetNoteRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2)
    public PB_Note note;
}
