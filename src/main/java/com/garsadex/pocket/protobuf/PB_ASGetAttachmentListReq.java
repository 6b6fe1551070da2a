/*
 * Request with the moudle_id and subid pair, followed by an INT64 start_att_id, an INT32 count and
 * an INT32 skip; none is declared REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ASGetAttachmentListReq extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer moudle_id;

    @ProtoField(tag = 2,type = Message.Datatype.INT64)
    public Long subid;

    @ProtoField(tag = 3,type = Message.Datatype.INT64)
    public Long start_att_id;

    @ProtoField(tag = 4,type = Message.Datatype.INT32)
    public Integer count;

    /**
     * skip is a field separate from start_att_id, at tag 5, so both can be sent together.
     */
    @ProtoField(tag = 5,type = Message.Datatype.INT32)
    public Integer skip;
}
