package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取任务详情请求
 */
public final class PB_TaskGetTasksReq extends Message {
	
	/**
	 * 任务id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> tids;
	
}
