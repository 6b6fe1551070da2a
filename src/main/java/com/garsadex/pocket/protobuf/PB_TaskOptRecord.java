package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 任务操作日志记录
 */
public final class PB_TaskOptRecord extends Message {
	
	/**
	 * 操作日志id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long log_id;
	
	/**
	 * 操作人
	 */
	@ProtoField(tag = 2)
	public PB_TaskPerson opt_person;
	
	/**
	 * 操作时间
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long opt_time;
	
	/**
	 * 操作内容列表
	 */
	@ProtoField(tag = 4, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
	public List<String> contents;
}
