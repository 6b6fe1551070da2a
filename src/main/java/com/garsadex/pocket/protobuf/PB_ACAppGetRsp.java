/*
 * Response with an INT32 result under tag 1 and a nested PB_ACApp under tag 2; either may be null
 * when not set.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppGetRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2)
    public PB_ACApp app;

}
