/*
 * Request naming a moudle_id and subid pair plus a repeated INT64 list of att_ids under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ASDeleteAttachmentReq extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer moudle_id;

    @ProtoField(tag = 2,type = Message.Datatype.INT64)
    public Long subid;

    /**
     * The message itself enforces neither a non-empty list nor unique ids.
     */
    @ProtoField(tag = 3,type = Message.Datatype.INT64,label = Message.Label.REPEATED)
    public List<Long> att_ids;
}
