/*
 * Request naming a task by its required int64 tid, with an optional int64 pid alongside it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ExitTaskReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long tid;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;
}
