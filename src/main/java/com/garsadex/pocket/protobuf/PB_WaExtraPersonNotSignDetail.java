package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 记录未签到 **/
public final class PB_WaExtraPersonNotSignDetail extends Message {

	// 人的id
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
	public Long pid;
}
