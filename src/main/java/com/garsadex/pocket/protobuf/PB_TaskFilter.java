package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 任务过滤条件(任务搜索条件)
 */
public final class PB_TaskFilter extends Message {
	
	/**
	 * 0- 待完成列表 ，1 - 创建列表， 2- 收藏列表(预留)
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer list_type;	// PB_TaskListType
	
	/**
	 * 1- 创建时间 2 - 修改时间 3- 截止时间
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer sort_type;	// PB_TaskSortType
	
	/**
	 * 人员范围  为空则为全部
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> pids;
	
	/**
	 * 时间段。起始时间。时间一定要有的。因为创建时间就是每个都有的
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long start_time;	
	
	/**
	 * 结束时间
	 */
	@ProtoField(tag = 5, type = Message.Datatype.INT64)
	public Long end_time;	
}
