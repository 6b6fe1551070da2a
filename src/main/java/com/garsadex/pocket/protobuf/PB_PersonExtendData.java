/*
 * One extension attribute for a person: a required name and an opaque byte payload.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
客户信息拓展数据
*/
public final class PB_PersonExtendData extends Message {
	@ProtoField(tag = 1, label = REQUIRED, type = STRING)
	public String name; //属性名称
	
	/**
	 * Bytes, not text; this message does not fix how they are to be read.
	 */
	@ProtoField(tag = 2, type = BYTES)
	public ByteString data;//属性内容
}
