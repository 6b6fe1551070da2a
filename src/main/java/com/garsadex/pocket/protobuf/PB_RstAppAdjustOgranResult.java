package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * All fields are optional, so gid and group may be null.
 */
public final class PB_RstAppAdjustOgranResult extends Message
{
	@ProtoField(type=Message.Datatype.INT32, tag=1)
	public Integer result;
	@ProtoField(type=Message.Datatype.INT64, tag=2)
	public Long gid;
	@ProtoField(tag=3)
	public PB_Group group;
}
