/*
 * Wire protobuf message combining an INT64 pid, an INT32 full_time and an INT64 work_time with a
 * repeated list of PB_PwStatUserClockResult messages, user_clocks.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwStatUserResult extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer full_time;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long work_time;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_PwStatUserClockResult> user_clocks;

}
