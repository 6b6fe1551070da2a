package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 
 * 获取手机型号设置请求
 * 
 */
public final class PB_WtGetPhoneSettingReq extends Message {

	/**
	 * 类型
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer type;

}
