package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 设置任务完成规则请求
 */
public final class PB_TaskMngSetFinishRuleReq extends Message {
	
	/**
	 * 完成规则
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer finish_rule;
}
