/*
 * Note list reply holding an INT32 result, the repeated del_id ids and repeated PB_Note records;
 * either list may be empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteGetNotesRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public java.util.List<Long> del_id;
    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public java.util.List<PB_Note> note;
}
