package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 图片内容
 */
public final class PB_ContentPicture extends Message 
{

    //缩略图内容
	@ProtoField(tag = 1, type = BYTES)
	public ByteString thumb;

    //原始图片内容, 稍大的图
	@ProtoField(tag = 2, type = BYTES)
	public ByteString original;
	
	// 原图hash值，用于查看、下载原图
	@ProtoField(tag = 3, type = STRING)
	public String hash;
}
