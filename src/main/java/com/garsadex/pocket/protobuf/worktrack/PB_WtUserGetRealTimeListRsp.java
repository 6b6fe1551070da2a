/*
 * Reply with an INT32 result, a users list and a dels list, both of PB_WtUserRealTime, plus an
 * INT64 next_pid.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetRealTimeListRsp extends Message {
	
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtUserRealTime> users;

    /**
     * Same INT64 type as start_pid in the request.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long next_pid;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_WtUserRealTime> dels;

}
