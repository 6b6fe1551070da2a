/*
 * Wire push carrying the task finish rule as a plain INT32 under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_TaskFinishRulePush extends Message {
	
	/**
	 * 任务完成规则
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer finish_rule;
}
