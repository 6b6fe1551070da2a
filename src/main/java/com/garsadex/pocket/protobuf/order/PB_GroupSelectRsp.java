/*
 * Wire reply with an int32 result and a repeated list of PB_GroupSelectInfo, each holding one type
 * and its group entries.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GroupSelectRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_GroupSelectInfo> infos;
}
