package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 任务详情
 */
public final class PB_Task extends Message {

	/**
	 * 任务id	
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long tid;	
	
	/**
	 * 父任务id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long parent_tid;
	
	/**
	 * 圈子id
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long gid;	
	
	/**
	 * 任务版本
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long version;
		
	/**
	 * 任务内容   （任务描述）
	 */
	@ProtoField(tag = 10,  type = Message.Datatype.STRING)
	public String content;
	
	/**
	 * 附件
	 */
	@ProtoField(tag = 11, label = Message.Label.REPEATED)
	public List<PB_Attachment> attr;
	
	/**
	 * 创建者
	 */
	@ProtoField(tag = 12) 
	public PB_TaskPerson creator;
	
	/**
	 * 任务负责人  （任务执行者）
	 */
	@ProtoField(tag = 13, label = Message.Label.REPEATED) 
	public List<PB_TaskPerson> heads;

	/**
	 * 任务参与者
	 */
	@ProtoField(tag = 14, label = Message.Label.REPEATED) 
	public List<PB_TaskPerson> members;
	
	/**
	 * 子任务列表
	 */
	@ProtoField(tag = 15, type = Message.Datatype.INT64, label = Message.Label.REPEATED) 
	public List<Long> sub_tids;
	
	/**
	 * 任务状态
	 */
	@ProtoField(tag = 16, type = Message.Datatype.INT32) 
	public Integer state;	// PB_TaskState
	
	/**
	 * 提醒时间 间较
	 */
	@ProtoField(tag = 17, type = Message.Datatype.INT64) 
	public Long alert_interval;
	
	/**
	 * 提醒时间  时间
	 */
	@ProtoField(tag = 18, type = Message.Datatype.INT64)
	public Long alert_time;
	/**
	 * 截止日期
	 */
	@ProtoField(tag = 19, type = Message.Datatype.INT64) 
	public Long deadline;	
	
	/**
	 * 文件列表
	 */
	@ProtoField(tag = 20,  label = Message.Label.REPEATED) 
	public List<PB_Attachment> files;
	
	/**
	 * 优先级
	 */
	@ProtoField(tag = 21, type = Message.Datatype.INT32) 
	public Integer priority;	// PB_TaskPriority
	
	/*
	 * 完成人
	 */
	@ProtoField(tag = 31) 
	public PB_TaskPerson finisher;

	/**
     * 创建时间
     */
	@ProtoField(tag = 30, type = Message.Datatype.INT64) 
	public Long create_time;
	
	/**
     * 完成时间
     */
	@ProtoField(tag = 32, type = Message.Datatype.INT64) 
	public Long finish_time;
	
	/**
     * 完成事件
     */
	@ProtoField(tag = 33, type = Message.Datatype.INT32) 
	public Integer finish_id;
	
	/**
	 * 最后修改人
	 */
	@ProtoField(tag = 34) 
	public PB_TaskPerson modifier;

	/**
     * 最后修改时间
     */
	@ProtoField(tag = 35, type = Message.Datatype.INT64) 
	public Long modify_time;
	
}
