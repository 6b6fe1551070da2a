/*
 * Response holding only an optional INT32 result under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ASDeleteAttachmentRsp extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;
}
