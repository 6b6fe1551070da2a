/*
 * Wire message of per-part version numbers for one task, keyed by the required tid: separate INT32
 * counters for content, attachments, head, members, deadline, files and priority, so each part of
 * a task carries its own version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 	控制版本
 */
public final class PB_TaskCtrl extends Message {
	
	/**
	 * 任务id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long tid;
	
	/**
	 * 内容版本号
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer content;

	/**
	 * 附件版本号
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer attr;

	/**
	 * 负责人版本号
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer head;

	/**
	 * 成员列表版本号
	 */
	@ProtoField(tag = 5, type = Message.Datatype.INT32)
	public Integer member;

	/**
	 * 截止版本
	 */
	@ProtoField(tag = 6, type = Message.Datatype.INT32)
	public Integer deadline;
	
	/**
	 * 文件列表  版本
	 */
	@ProtoField(tag = 7, type = Message.Datatype.INT32)
	public Integer files;
	
	/**
	 * Priority version under tag 8, following the same per-part pattern as the fields above.
	 */
	@ProtoField(tag = 8, type = Message.Datatype.INT32)
	public Integer priority;
}
