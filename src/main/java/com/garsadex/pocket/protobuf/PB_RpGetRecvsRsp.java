package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * dels and replys are separate lists and either may be empty; mark_rid may be null.
 */
public final class PB_RpGetRecvsRsp extends Message
{
	@ProtoField(type=Message.Datatype.INT32, tag=1)
	public Integer result;
	@ProtoField(type=Message.Datatype.INT64, tag=2, label=Message.Label.REPEATED)
	public List<Long> dels;
	@ProtoField(tag=3, label=Message.Label.REPEATED)
	public List<PB_RpReply> replys;
	@ProtoField(type=Message.Datatype.INT64, tag=4)
	public Long mark_rid;
}
