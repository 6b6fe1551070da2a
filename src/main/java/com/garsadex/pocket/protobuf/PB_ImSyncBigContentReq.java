package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 同步大消息请求
 */
public final class PB_ImSyncBigContentReq extends Message {
	
	/** 数据id */
	@ProtoField(tag = 1, type = INT64)
	public Long did;
	
	/** 操作类型 */
	@ProtoField(tag = 2, type = ENUM)
	public PB_ImSyncBigContentType op;
	
	/** 内容id列表 */
	@ProtoField(tag = 3, type = INT64, label = REPEATED)
	public List<Long> content_ids;
}
