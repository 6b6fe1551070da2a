/*
 * Wraps exactly one required nested PB_Task message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CreateTaskReq extends Message
{
	@ProtoField(tag = 1, label = Label.REQUIRED)
	public PB_Task task;
}
