/*
 * Wire message for one entry address, with an int32 type and the address string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_EntryIp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String ip;
}
