/*
 * Response with an INT32 result and three INT64 values: nid, mid and publish_time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AddNotificationRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long nid;
    /**
     * This field uses tag 4 though it is declared before tag 3; encoding follows tags, not field
     * order.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long mid;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long publish_time;

}
