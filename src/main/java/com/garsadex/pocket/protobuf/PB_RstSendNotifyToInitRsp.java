/*
 * Reply with an INT32 result and three optional INT64 values: limit_time_ms, send_num and
 * init_num.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstSendNotifyToInitRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    /**
     * The _ms suffix in the name marks the unit as milliseconds.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long limit_time_ms;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long send_num;
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long init_num;
}
