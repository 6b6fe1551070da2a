/*
 * Single-field message whose REQUIRED INT64 appid under tag 1 is its whole payload.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppGetVisibleReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long appid;
}
