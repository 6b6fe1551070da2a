/*
 * Notify request keyed by two REQUIRED INT64 fields, did and pid, with an optional INT32 ver.
 * Because ver is a boxed Integer, it can be left null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstSendNotifyReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long pid;
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer ver;
}
