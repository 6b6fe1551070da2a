package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * The task list response
 * 
 */
public final class PB_GetTaskListRsp extends Message {

    /**
     * Result code of the request. The tags below are not in field order: dels is tag 2, so the
     * tags, not this order, fix the wire format.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            result;

    /** Unfinished tasks list */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Task> unfinisheds;

    /** Completed Task List */
    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_Task> finisheds;

    /** Total count */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer           total_count;

    /** Deleted task IDs */
    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long>             dels;
}
