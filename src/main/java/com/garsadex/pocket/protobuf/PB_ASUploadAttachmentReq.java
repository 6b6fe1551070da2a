/*
 * Request with an INT32 moudle_id, an INT64 subid and a repeated list of PB_Attachment under tag
 * 3, using the same key pair as the delete request.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ASUploadAttachmentReq extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer moudle_id;

    @ProtoField(tag = 2,type = Message.Datatype.INT64)
    public Long subid;

    @ProtoField(tag = 3,label = Message.Label.REPEATED)
    public List<PB_Attachment> atts;
}
