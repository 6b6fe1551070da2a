/*
 * Wire message for one phone number: a REQUIRED string plus an optional nested PhoneType enum. The
 * wire values 0 to 3 come from the ProtoEnum annotations, not from declaration order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

/** 电话 */
public final class PB_PhoneNumber extends Message {
	/**电话类型**/
	public static enum PhoneType{
		/**
		 * Value 0 is the lowest value of PhoneType.
		 */
		@ProtoEnum(0)
		MOBILE, 	// 手机，移动电话(原有的电话不分类型，当作移动电话)
		@ProtoEnum(1)
		HOME, 		// 家庭
		@ProtoEnum(2)
		WORK, 		// 工作电话
		@ProtoEnum(3)
		OFTEN;		// 常用电话	
	}

	/** 电话类型 */
	@ProtoField(tag = 1,type = Message.Datatype.ENUM)
	public PhoneType type;
	
	/** 电话号码 */
	@ProtoField(label=Message.Label.REQUIRED,tag = 2,type = Message.Datatype.STRING)
	public String number;
}
