package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 修改参与者请求  新的参与者列表  （新） 当前所有参与者 包括执行者  员工
 */
public final class PB_TaskChangeMembersReq extends Message {
	
	/**
	 * 任务
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Label.REQUIRED)
	public Long tid;
	
	/**
	 * 改变的参与人列表
	 */
	@ProtoField(tag = 2,  label = Label.REPEATED)
	public List<PB_TaskPerson> persons;
	

}
