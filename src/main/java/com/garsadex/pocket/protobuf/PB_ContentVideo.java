package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 视频消息具体内容
 */
public final class PB_ContentVideo extends Message 
{

	//视频内容
	@ProtoField(tag =2,type = BYTES)
	public ByteString data;
	
	//缩略图
	@ProtoField(tag=1,type = BYTES)
	public ByteString thumb;
	
	// 视频的hash值，用于查看视频
	@ProtoField(tag = 3, type = STRING)
	public String hash;
}
