package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取任务完成方式响应
 */
public final class PB_TaskMngGetFinishRuleRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	/**
	 * 完成规则
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer finish_rule;
}
