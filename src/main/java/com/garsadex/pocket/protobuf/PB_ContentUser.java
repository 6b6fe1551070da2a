/*
 * User-defined content carried as one required opaque byte field; the application reading it must
 * interpret the bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 用户自定义消息具体内容
 */
public final class PB_ContentUser extends Message 
{

	/**
	 * REQUIRED, so data must be non-null before the message is complete.
	 */
	@ProtoField(tag = 1, type = BYTES , label = REQUIRED)
	public ByteString data;
}
