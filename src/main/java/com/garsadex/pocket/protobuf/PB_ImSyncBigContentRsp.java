package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 同步大消息返回
 */
public final class PB_ImSyncBigContentRsp extends Message {
	
	/** 返回码 */
	@ProtoField(tag = 1, type = INT32)
	public Integer result;
	
	/** 消息内容列表 */
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_Content> contents;
}
