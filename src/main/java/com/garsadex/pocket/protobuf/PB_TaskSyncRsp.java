package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 任务同步响应
 */
public final class PB_TaskSyncRsp extends Message {
	
	/**
	 * 	返回结果. 0表示成功  其它表示失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	/**
	 * 最新或已变化的任务详情列表
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_Task> tasks;
	
	/**
	 * 删除的任务id列表
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> dels;
}
