package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 任务导出线下请求
 */
public final class PB_TaskExportReq extends Message {
	
	/**
	 * 过滤条件
	 */
	@ProtoField(tag = 1, type = Datatype.MESSAGE)
	public PB_TaskFilter cond;
	
	/**
	 * 起始下标
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer skip;
	
	/**
	 * 要求返回的数量
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long count;
	
	/**
	 * 客户域
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long did;
	
	/**
	 * 请求人id,用于判断权限
	 */
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long pid;
	
}
