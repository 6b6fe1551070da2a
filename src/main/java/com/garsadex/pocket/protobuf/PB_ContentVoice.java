package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 语音消息内容
 */
public final class PB_ContentVoice extends Message 
{

	//时间
	@ProtoField(tag = 1, type = INT64 , label = REQUIRED)
	public Long time;
	
	//语音数据
	@ProtoField(tag = 2, type = BYTES , label = REQUIRED)
	public ByteString data;
}
