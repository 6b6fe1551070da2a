/*
 * Response with an int32 result, a repeated list of PB_Task entries and an int32 total_count,
 * which is sent as its own field apart from the list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FilterTaskWebRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_Task> tasks;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer total_count;
}
