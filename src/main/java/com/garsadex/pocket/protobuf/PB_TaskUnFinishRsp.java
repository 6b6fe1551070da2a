package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取本人下未完成任务数响应
 *
 */
public final class PB_TaskUnFinishRsp extends Message {

	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 状态统计
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer state;

}
