/*
 * Wire protobuf request carrying a repeated list of nested PB_TaskIdver entries, each pairing a
 * required tid with an optional int version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取task
 */
public final class PB_BathGetTaskReq extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_TaskIdver> tasks;

    /**
     * Nested message type whose tags are numbered in its own scope, separate from the outer
     * message's tag 1.
     */
    public static final class PB_TaskIdver extends Message {

        @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
        public Long    tid;

        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer version;

    }

}
