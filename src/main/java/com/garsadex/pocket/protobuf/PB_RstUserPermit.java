/*
 * Per-user record holding one INT64 pid, repeated INT64 lists pids and gids, and an INT32 field
 * spelled verison.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstUserPermit extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> pids;
    @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;
    /**
     * Java code must use the spelling verison, but only tag 4 identifies the field on the wire.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer verison;
}
