/*
 * Wire push telling clients that a task changed: a required change type and task id, plus an
 * optional title and version. The type field is declared as ENUM, so the value that is encoded is
 * the ProtoEnum number of PB_ChangeType.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

/**
 * 推送
 * 任务发生了变化
 */
public final class PB_TaskChangePush extends Message {
	
	/**
	 * Codes 3 to 9 extend the create, modify and delete codes listed in the type field's comment,
	 * and they are sent as these numbers.
	 */
	public enum PB_ChangeType
	{
		@ProtoEnum(0) CT_CREATE, 	// 创建
		@ProtoEnum(1) CT_MODIFY,	// 修改
		@ProtoEnum(2) CT_DELETE, 	// 删除
		@ProtoEnum(3) CT_FINISH, 	// 完成
		@ProtoEnum(4) CT_UNFINISH, // 未完成
		@ProtoEnum(5) CT_ADD_MEMBER,	// 加入参与者
		@ProtoEnum(6) CT_MOD_HEAD,		// 改负责人
		@ProtoEnum(value = 7)
		CT_UNFINISH_TIMESUP, //未完成倒计时
		@ProtoEnum(value = 8)
		CT_SUB_UNFINISH_TIMESUP,	// 子任务未完成倒计时
		/**
		 * Code 9, the removal counterpart of CT_ADD_MEMBER.
		 */
		@ProtoEnum(value = 9)
		CT_REMOVE_MEMBER;
	}
	
	/**
	 * 变化的类型    0 为创建 1 为修改 2 为删除 
	 */
	@ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
	public PB_ChangeType type;
	
	/**
	 * 任务id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long tid;
	
	/**
	 * 标题（任务内容）
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public String title;
	
	/**
	 * 版本号
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long version;
}
