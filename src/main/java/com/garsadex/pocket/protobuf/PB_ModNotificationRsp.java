/*
 * Response to a notification change, holding an INT32 result plus the INT64 mid and modify_time
 * and an INT32 ver; each field is boxed and reads as null when the peer leaves it out.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ModNotificationRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long mid;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long modify_time;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer ver;
}
