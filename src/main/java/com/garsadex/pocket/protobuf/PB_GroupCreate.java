/*
 * Group creation payload. The group's own fields travel as an embedded PB_Group at tag 1, and the
 * member PIDs go in a repeated int64 list at tag 2, separate from the pids list inside PB_Group.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Group creation requests
 * 
 */
public final class PB_GroupCreate extends Message {

    @ProtoField(tag = 1)
    public PB_Group           group;

    /** Member PID list */
    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long>         pids;
}
