package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 请求／推送协议,与业务订制者无关，完全由视讯排程接收者定制
 */
public enum PB_SdChangeType {
	/**
	 * 创建
	 */
	@ProtoEnum(1) SD_CHANGE_CREATE,
	/**
	 * 修改
	 */
	@ProtoEnum(2) SD_CHANGE_MODIFY,
	/**
	 * 删除
	 */
	@ProtoEnum(3) SD_CHANGE_DELETE,
}
