/*
 * Request wrapping the one required PB_Note to add.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteAddNoteReq extends Message {
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public PB_Note note;
}
