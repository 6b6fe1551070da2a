/*
 * Wire protobuf request with an int64 stime and etime, plus two repeated int64 lists, pids on tag
 * 3 and gids on tag 4.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderDataGetByTimePidsReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long stime;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long etime;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;

	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

}
