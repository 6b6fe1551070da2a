package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RpDelReplyRsp extends Message
{

	/**
	 * Both fields are REQUIRED, so each failure entry always pairs an rid with its own result.
	 */
	public static final class PB_DelFail extends Message
	{
		@ProtoField(tag=1, type=Message.Datatype.INT64, label=Message.Label.REQUIRED)
		public Long rid;
		@ProtoField(tag=2, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
		public Integer result;
	}

	/**
	 * Top-level result sits apart from the per-rid codes in fails.
	 */
	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
	@ProtoField(label=Message.Label.REPEATED, tag=2)
	public List<PB_DelFail> fails;
}
