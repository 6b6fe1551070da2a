package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Tags jump from 4 to 11; new fields must reuse neither the used tags nor change existing ones, or
 * older peers misread data.
 */
public final class PB_Reply extends Message
{
	public static enum PB_ReplyType
	{
		@ProtoEnum(0)
		TXT,
		@ProtoEnum(1)
		LIKE;

		private PB_ReplyType()
		{
		}
	}

	@ProtoField(tag=1, type=Message.Datatype.INT64)
	public Long rid;
	@ProtoField(tag=2, type=Message.Datatype.INT64)
	public Long did;
	@ProtoField(tag=3, type=Message.Datatype.INT64)
	public Long uid;
	@ProtoField(tag=4, type=Message.Datatype.INT64)
	public Long nid;
	@ProtoField(tag=11, type=Message.Datatype.ENUM)
	public PB_ReplyType type;
	/**
	 * Repeated INT64 list; may arrive empty, so callers should not assume an element.
	 */
	@ProtoField(tag=12, type=Message.Datatype.INT64, label=Message.Label.REPEATED)
	public List<Long>reply_to;
	@ProtoField(tag=13, type=Message.Datatype.STRING)
	public String content;
	@ProtoField(tag=14, type=Message.Datatype.INT64)
	public Long publish_time;
}
