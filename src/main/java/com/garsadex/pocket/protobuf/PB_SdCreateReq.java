package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建视讯请求
 */
public final class PB_SdCreateReq extends Message {
	/**
	 * 视讯信息
	 */
	@ProtoField(tag = 1)
	public PB_SdInfo sd_info;
}
