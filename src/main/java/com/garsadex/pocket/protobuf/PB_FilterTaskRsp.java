/*
 * Response with an int32 result, separate repeated PB_Task lists for unfinisheds and finisheds, an
 * int32 total_count and a repeated int64 dels list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FilterTaskRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_Task> unfinisheds;

    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_Task> finisheds;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer total_count;

    /**
     * Tag 5 is not assigned, so dels uses tag 6, and an empty dels list writes nothing.
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> dels;

}
