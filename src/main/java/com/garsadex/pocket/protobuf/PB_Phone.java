package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 电话 */
public final class PB_Phone extends Message {
	/**电话类型**/
	@ProtoField(tag = 1,type = Message.Datatype.INT32)
	public Integer type;
	
	/** 电话号码 */
	@ProtoField(tag = 2)
	public PB_PhoneNumber phone;
}
