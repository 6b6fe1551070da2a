/*
 * Reply to a batch note delete, with an overall INT32 result plus a repeated list of nested
 * PB_DelFail entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteDeleteNoteRsp extends Message {
    /**
     * Nested message pairing one note id with its own INT32 result; both fields are required
     * inside each entry.
     */
    public static final class PB_DelFail extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
        public Long id;
        @ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
        public Integer result;
    }

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public java.util.List<PB_DelFail> failed;
}
