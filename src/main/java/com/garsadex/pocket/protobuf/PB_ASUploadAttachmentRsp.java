/*
 * Response carrying a repeated PB_Attachment list under tag 2 alongside an INT32 result under tag
 * 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ASUploadAttachmentRsp extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2,label = Message.Label.REPEATED)
    public List<PB_Attachment> atts;
}
