package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 修改任务负责人响应
 */
public final class PB_TaskChangeHeadRsp extends Message {
	
	/**
	 * 结果  0 成功  1 失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
}
