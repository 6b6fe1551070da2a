/*
 * Request wrapping one PB_CusTalk, declared REQUIRED, under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AddCusTalkReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public PB_CusTalk talk;

}
