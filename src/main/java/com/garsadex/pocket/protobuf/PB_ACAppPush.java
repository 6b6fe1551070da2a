/*
 * Message with two INT64 ids, did and appid, and a PB_ACAppPushType enum under tag 3; none is
 * declared REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppPush extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long appid;
    @ProtoField(tag = 3, type = Message.Datatype.ENUM)
    public PB_ACAppPushType type;
}
