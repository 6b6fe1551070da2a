/*
 * Request with an INT32 type, an INT64 start_pid, an INT32 count and PB_WtUserRealTime locals;
 * PB_WtUserGetRealTimeListRsp returns a next_pid of the same INT64 type.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetRealTimeListReq extends Message {
	
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long start_pid;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;
    
    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_WtUserRealTime> locals;

}
