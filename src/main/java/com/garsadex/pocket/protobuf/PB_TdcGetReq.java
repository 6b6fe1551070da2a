package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取PC端Tdc信息请求
 *
 */
public final class PB_TdcGetReq extends Message {

	/**
	 * PC启动网页的唯一代码
	 */
	@ProtoField(tag = 1, type = Datatype.STRING)
	public String unique_index;
}
