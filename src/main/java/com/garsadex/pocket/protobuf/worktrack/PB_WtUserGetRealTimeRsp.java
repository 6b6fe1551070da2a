/*
 * Reply with an INT32 result and four PB_WtUserRealTime lists: online_users, lost_users,
 * noneed_users and dels.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetRealTimeRsp extends Message {
	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
	
    /**
     * The three user lists match by name the WRU_ONLINE, WRU_LOST and WRU_NO_NEED constants of
     * PB_WtStatusType.
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtUserRealTime> online_users;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WtUserRealTime> lost_users;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_WtUserRealTime> noneed_users;

    @ProtoField(tag = 5, label = Label.REPEATED)
    public List<PB_WtUserRealTime> dels;

}
