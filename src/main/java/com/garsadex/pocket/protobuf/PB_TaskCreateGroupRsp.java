package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建任务圈子响应
 */
public final class PB_TaskCreateGroupRsp extends Message {
	
	/**
	 * 创建结果	0成功 1失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	/**
	 * 新建的圈子id（曾经分配过的cid）
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long group_id;
	
	/**
	 * 创建的群组版本id （在该版本后创建的群组信息，快照同步同步到本地）
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long version;
}
