/*
 * Carries the task search reply: an int32 result, the repeated PB_Task list, an int32 end_flag and
 * an int64 from_task.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SearchTasksRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
    @ProtoField(label = REPEATED, tag = 2) public List<PB_Task> tasks;
    @ProtoField(tag = 3, type = INT32) public Integer end_flag;
    /**
     * from_task uses tag 4 here but tag 5 in PB_SearchTasksReq, because tags are set per message
     * and the two cannot be matched by number.
     */
    @ProtoField(tag = 4, type = INT64) public Long from_task;
}
