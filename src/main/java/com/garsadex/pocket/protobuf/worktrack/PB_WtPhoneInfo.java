package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 手机信息
 * 
 */
public final class PB_WtPhoneInfo extends Message {

	/**
	 * 手机名称
	 */
	@ProtoField(tag = 1, type = Datatype.STRING)
	public String phone_info;

	/**
	 * 操作系统
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String system_info;

}
