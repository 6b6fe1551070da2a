package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 同步个人消息请求
 */
public final class PB_ImSyncUserMsgReq extends Message {
	
	/** 数据id */
	@ProtoField(tag = 1, type = INT64)
	public Long did;
	
	/** 个人ID */
	@ProtoField(tag = 2, type = INT64)
	public Long pid;
	
	/** 消息ID */
	@ProtoField(tag = 3, type = INT64)
	public Long in_msg_id;
}
