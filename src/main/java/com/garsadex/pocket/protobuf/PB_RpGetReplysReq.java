package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * subid is the only REQUIRED field; count and the paging ids may be left unset.
 */
public final class PB_RpGetReplysReq extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.ENUM)
	public PB_RpModule module;
	@ProtoField(tag=2, type=Message.Datatype.INT64, label=Message.Label.REQUIRED)
	public Long subid;
	@ProtoField(type=Message.Datatype.INT32, tag=3)
	public Integer count;
	@ProtoField(type=Message.Datatype.INT64, tag=4)
	public Long prev_id;
	@ProtoField(type=Message.Datatype.INT64, tag=5, label=Message.Label.REPEATED)
	public List<Long>  next_id;
}
