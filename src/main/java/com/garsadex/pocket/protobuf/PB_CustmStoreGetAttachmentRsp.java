/*
 * Wire protobuf response holding an INT32 result code at tag 1 and a repeated list of
 * PB_Attachment values at tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStoreGetAttachmentRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Attachment> attrs;

}
