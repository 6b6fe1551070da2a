package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

/**
 * 任务人员（ID与名字列表） CT_NONE ：未改变  CT_ADD：新添加  CT_DEL：删除
 * <p>
 * 用于操作记录和成员记录 过于庞大
 */
public final class PB_TaskPerson extends Message {
	
	/**
	 * 人员Id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long pid;
	
	/**
	 * 人名 
	 */
	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public String name;
	
	/**
	 * 改变类型
	 */
	@ProtoField(tag = 3, type = Message.Datatype.ENUM)
	public PB_ChangeType type;
	
	/**
	 * This PB_ChangeType is separate from PB_TaskChangePush.PB_ChangeType. Here it marks how a
	 * person entry changed: 0 unchanged, 1 added, 2 deleted.
	 */
	public enum PB_ChangeType {
		@ProtoEnum(0) CT_NONE	, //未改变 
		@ProtoEnum(1) CT_ADD,	//新添加
		@ProtoEnum(2) CT_DEL;	//删除
	}
	
}
