package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 设置任务完成规则响应
 */
public final class PB_TaskMngSetFinishRuleRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
}
