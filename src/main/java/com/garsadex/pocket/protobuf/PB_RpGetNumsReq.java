package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * subids may be empty; the response lists one PB_Num per returned subid.
 */
public final class PB_RpGetNumsReq extends Message
{
	@ProtoField(type=Message.Datatype.ENUM, tag=1)
	public PB_RpModule module;
	@ProtoField(type=Message.Datatype.INT64, tag=2, label=Message.Label.REPEATED)
	public List<Long> subids;
}
