/*
 * Request that pairs a PB_TaskFilter condition with int32 skip and count values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FilterTaskWebReq extends Message {

    @ProtoField(tag = 1)
    public PB_TaskFilter cond;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer skip;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer count;
}
