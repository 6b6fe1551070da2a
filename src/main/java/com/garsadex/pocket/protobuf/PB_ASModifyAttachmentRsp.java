/*
 * Response holding only an optional INT32 result code under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ASModifyAttachmentRsp extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;
}
