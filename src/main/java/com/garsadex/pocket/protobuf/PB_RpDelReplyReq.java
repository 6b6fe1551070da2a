package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Each PB_Del requires subid while rid stays optional, so an entry may carry a subid alone.
 */
public final class PB_RpDelReplyReq extends Message
{

	public static final class PB_Del extends Message
	{
		@ProtoField(tag=1, type=Message.Datatype.INT64, label=Message.Label.REQUIRED)
		public Long subid;
		@ProtoField(tag=2, type=Message.Datatype.INT64)
		public Long rid;
	}

	@ProtoField(tag=1, type=Message.Datatype.ENUM)
	public PB_RpModule module;
	@ProtoField(label=Message.Label.REPEATED, tag=2)
	public List<PB_Del> dels;
}
