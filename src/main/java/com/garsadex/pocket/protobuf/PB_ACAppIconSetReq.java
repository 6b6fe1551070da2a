/*
 * Request pairing a REQUIRED INT64 appid with an optional PB_Attachment under tag 2 that holds the
 * icon.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppIconSetReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long appid;
    @ProtoField(tag = 2)
    public PB_Attachment icon;

}
