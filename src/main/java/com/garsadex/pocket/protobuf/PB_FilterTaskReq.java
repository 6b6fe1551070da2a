/*
 * Task filter request that holds a PB_TaskFilter condition, a list of locally held task ids with
 * versions, and finished_count, start_finished_id and finished_skip values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FilterTaskReq extends Message {

    @ProtoField(tag = 1)
    public PB_TaskFilter cond;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_TaskIdver> locals;

    /**
     * A UINT32 held in an Integer, unlike finished_skip, which is a signed int32.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public Integer finished_count;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long start_finished_id;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer finished_skip;

    /**
     * Nested message pairing a required int64 tid with an int32 version; each one is encoded
     * inside the locals field under tag 2.
     */
    public static final class PB_TaskIdver extends Message {

        @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
        public Long tid;

        @ProtoField(tag = 2, type = Message.Datatype.INT32)
        public Integer version;

    }

}
