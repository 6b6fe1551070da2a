/*
 * Request that sets the like flag on one note, which is addressed by its required id and gid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_NoteSetActionReq extends Message {
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.INT64)
    public Long id;
    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.INT64)
    public Long gid;
    /**
     * Optional field; null leaves the flag out of the message entirely.
     */
    @ProtoField(tag = 3, type = Message.Datatype.BOOL)
    public Boolean like;		//赞、踩动作
}
