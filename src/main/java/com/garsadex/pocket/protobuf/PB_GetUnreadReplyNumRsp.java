package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unread reply number response
 * 
 */
public final class PB_GetUnreadReplyNumRsp extends Message {

    /**
     * Result code of the request. It is optional, so a decoded message may leave it null.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            result;

    /** The unread comment number */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer            unread_num;

    /** Last unread reply person */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long               last_uid;
}
