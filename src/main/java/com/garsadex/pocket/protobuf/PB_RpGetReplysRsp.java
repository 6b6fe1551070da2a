package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * dels and replys arrive as independent repeated lists.
 */
public final class PB_RpGetReplysRsp extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
	@ProtoField(type=Message.Datatype.INT64, tag=2, label=Message.Label.REPEATED)
	public List<Long> dels;
	@ProtoField(tag=3, label=Message.Label.REPEATED)
	public List<PB_RpReply> replys;
}
