/*
 * Wire message grouping a list of PB_GroupSelectGidsInfo entries under one int32 type. Because
 * type is a raw integer, values outside PB_GroupSelectType still decode.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GroupSelectInfo extends Message {

	// 参考PB_GroupSelectType枚举
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer type;

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_GroupSelectGidsInfo> gidsinfo;
}
