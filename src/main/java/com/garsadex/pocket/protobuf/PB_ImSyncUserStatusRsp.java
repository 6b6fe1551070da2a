package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 同步用户消息状态返回
 */
public final class PB_ImSyncUserStatusRsp extends Message {
	
	/** 返回码 */
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	/** 第一条消息ID */
	@ProtoField(tag = 2, type = INT64, label = REQUIRED)
	public Long first_msg_id;

	/** 消息ID */
	@ProtoField(tag = 3, type = INT64, label = REQUIRED)
	public Long in_msg_id;

	/** 最新消息ID */
	@ProtoField(tag = 4, type = INT64, label = REQUIRED)
	public Long latest_msg_id;
	
	/** 群状态信息列表 */
	@ProtoField(tag = 5, label = REPEATED)
	public List<PB_ImUserGroupStatusInfo> group_infos;
	
}
