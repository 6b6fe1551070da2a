/*
 * Response with an INT32 result under tag 1 and an INT32 count under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ASGetAttachmentCountRsp extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2,type = Message.Datatype.INT32)
    public Integer count;
}
