/*
 * Wire message for one vote option: a REQUIRED sub_id, where -1 denotes all options combined, plus
 * optional text.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteOption extends Message {
	
	/**
	 * 子编号 -1为所有选项的综合
	 */
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public Integer sub_id;
	
	/**
	 * 选项内容
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String desc;
}
