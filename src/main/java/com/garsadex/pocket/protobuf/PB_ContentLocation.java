/*
 * Location content carried as one required opaque byte field; this class does not define the
 * layout of those bytes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 地图定位具体消息内容
 */
public final class PB_ContentLocation extends Message 
{

	/**
	 * REQUIRED, so a null data leaves the message incomplete under proto2 rules.
	 */
	@ProtoField(tag = 1, type = BYTES , label = REQUIRED)
	public ByteString data;
}
