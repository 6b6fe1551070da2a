/*
 * Like PB_WtUserGetRealTimeListReq without start_pid and count: only an INT32 type and a list of
 * PB_WtUserRealTime locals.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetRealTimeReq extends Message {
	
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer type;
    
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtUserRealTime> locals;

}
