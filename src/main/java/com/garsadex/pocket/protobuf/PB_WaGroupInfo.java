/*
 * Message pairing a REQUIRED INT64 gid with an optional group_name string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaGroupInfo extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long gid;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String group_name;

}
