package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 修改任务负责人请求  （修改执行者）
 */
public final class PB_TaskChangeHeadReq extends Message {
	
	/**
	 * 任务
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Label.REQUIRED)
	public Long tid;
	
	/**
	 * 任务负责人  （新）  员工
	 */
	@ProtoField(tag = 2)
	public PB_TaskPerson head;
	

}
