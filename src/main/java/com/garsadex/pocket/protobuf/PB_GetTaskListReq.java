package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * The task list request
 * 
 */
public final class PB_GetTaskListReq extends Message {

    /** Task List type */
    @ProtoField(tag = 6, type = Datatype.ENUM)
    public PB_TaskListType    type;

    /** Local task list */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_TaskIdver> locals;

    /** Finished Task List size */
    @ProtoField(tag = 5, type = Datatype.UINT32)
    public Integer            finished_count;

    /** From which id finished list start */
    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long               start_finished_id;

    /**
     * The task ID and Version
     * 
     */
    public static final class PB_TaskIdver extends Message {

        /** Task ID */
        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long               tid;
        /** task version */
        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer            version;
        /** Childen task */
        @ProtoField(tag = 3, label = Label.REPEATED)
        public List<PB_TaskIdver> sub_tidver;
    }
}
