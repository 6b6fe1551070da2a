/*
 * Wire message for one subscription: ids, version, status, sort key, product fields, name and
 * descriptions, repeated logo and picture attachments, an embedded push-info message, and int64
 * timestamps. It is the element type of the subscription lists in the PB_Sub request, reply and
 * push messages. Every field is optional, so any field can decode as null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_Subscription extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long id;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer version;

	/**
	 * This is a plain int32 and not the PB_SubscriptionStatus type, so any number decodes
	 * unchanged even though that enum only defines 1 to 4.
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer status;

	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long sort_id;

	@ProtoField(tag = 5, type = Datatype.STRING)
	public String product_id;

	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer product_type;

	@ProtoField(tag = 7, type = Datatype.STRING)
	public String name;

	/**
	 * Repeated embedded PB_Attachment messages; tag 12 uses the same element type for pictures.
	 */
	@ProtoField(tag = 8, label = Label.REPEATED)
	public List<PB_Attachment> logos;

	@ProtoField(tag = 9, type = Datatype.STRING)
	public String short_des;

	@ProtoField(tag = 10, type = Datatype.STRING)
	public String long_des;

	@ProtoField(tag = 11)
	public PB_SubscriptionPushInfo push_info;

	@ProtoField(tag = 12, label = Label.REPEATED)
	public List<PB_Attachment> pictures;

	@ProtoField(tag = 13, type = Datatype.INT64)
	public Long create_time;

	@ProtoField(tag = 14, type = Datatype.INT64)
	public Long modify_time;

	@ProtoField(tag = 15, type = Datatype.INT64)
	public Long sub_time;

	@ProtoField(tag = 16, type = Datatype.STRING)
	public String unsub_des;

	@ProtoField(tag = 17, type = Datatype.INT64)
	public Long pid;

	@ProtoField(tag = 18, type = Datatype.INT64)
	public Long im_pid;

	@ProtoField(tag = 19, type = Datatype.INT32)
	public Integer type;
}
