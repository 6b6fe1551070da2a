/*
 * Response to a service-target reminder request, carrying only its integer result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScReminderSetServiceTargetRsp extends Message {
	/**
	 * proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
}
