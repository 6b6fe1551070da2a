/*
 * Returns a result code, the SMS text and a url, plus begin_time and end_time as 64-bit values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetReturnVisitSmsRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public String sms_content; // content to send

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String url; // n->one url

	/**
	 * begin_time and end_time are both optional and may be null independently of sms_content.
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long begin_time;

	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long end_time;
}
