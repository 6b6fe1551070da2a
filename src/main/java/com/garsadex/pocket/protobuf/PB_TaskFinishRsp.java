package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 完成任务响应
 */
public final class PB_TaskFinishRsp extends Message {
	
	/**
	 * 结果 0 - 成功  1 -失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	/**
	 * 任务状态
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer state;


	/**
	 * 完成时间
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long finish_time;
	
	/**
	 * 完成事件id
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long finish_id;
}
