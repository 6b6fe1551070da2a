/*
 * Returns a required result code and an optional PB_PushSetting message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetPushSettingRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public Integer result;

	@ProtoField(tag = 2)
	public PB_PushSetting setting;
}
