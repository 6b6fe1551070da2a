package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取任务详情响应
 */
public final class PB_TaskGetTasksRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	/**
	 * 任务列表
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_Task> tasks;
	
}
