package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 同步用户消息状态请求
 */
public final class PB_ImSyncUserStatusReq extends Message {
	
	/** 数据id */
	@ProtoField(tag = 1, type = INT64)
	public Long did;
	
	/** 个人ID */
	@ProtoField(tag = 2, type = INT64)
	public Long pid;
}
