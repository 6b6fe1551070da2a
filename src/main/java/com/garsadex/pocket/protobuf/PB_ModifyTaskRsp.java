/*
 * Response to a task change, with an INT32 result and an INT64 version; both are optional and read
 * as null when not sent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ModifyTaskRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long version;
}
