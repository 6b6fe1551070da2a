/*
 * Wire protobuf message holding one INT64 appid under tag 1, declared REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppGetReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long appid;

}
