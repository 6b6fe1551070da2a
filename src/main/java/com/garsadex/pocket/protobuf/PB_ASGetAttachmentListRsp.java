/*
 * Response with an INT32 result and a repeated list of PB_Attachment under tag 2, which may be
 * empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ASGetAttachmentListRsp extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2,label = Message.Label.REPEATED)
    public List<PB_Attachment> atts;
}
