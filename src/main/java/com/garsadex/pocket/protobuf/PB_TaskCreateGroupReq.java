package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建任务圈子请求
 * 
 */
public final class PB_TaskCreateGroupReq extends Message {
	
	/**
	 * 建立圈子的任务id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long tid;
}
