package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 取消完成任务请求
 */
public final class PB_TaskUnFinishReq extends Message {
	
	/**
	 * 任务id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long tid;
	
}
