/*
 * Wire request holding a repeated list of int32 type values, in the same raw form that
 * PB_GroupSelectInfo.type uses.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GroupSelectReq extends Message {

	// 参考PB_GroupSelectType枚举
	@ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT32)
	public List<Integer> types;
}
