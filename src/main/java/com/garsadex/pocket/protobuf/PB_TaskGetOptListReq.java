package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取任务日志请求
 */
public final class PB_TaskGetOptListReq extends Message {
	
	/**
	 * 任务id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long taskid;
	
	/**
	 * 从该索引之前开展取logid
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long start_optlogid;
	
	/**
	 * 最大获取数
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer count;
	
	
}
