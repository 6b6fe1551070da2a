/*
 * Request carrying the same moudle_id and subid pair, at tags 1 and 2, as the other attachment
 * requests.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ASGetAttachmentCountReq extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer moudle_id;

    @ProtoField(tag = 2,type = Message.Datatype.INT64)
    public Long subid;
}
