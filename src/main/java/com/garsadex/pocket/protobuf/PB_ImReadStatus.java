/*
 * Wire message pairing a pid, marked REQUIRED, with an optional read_msg_id; both map to Long
 * fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImReadStatus extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long read_msg_id;

}
