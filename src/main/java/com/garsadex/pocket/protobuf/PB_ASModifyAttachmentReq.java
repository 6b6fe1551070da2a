/*
 * Request holding one PB_Attachment, encoded under tag 3 rather than tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ASModifyAttachmentReq extends Message {
    @ProtoField(tag = 3)
    public PB_Attachment att;
}
