/*
 * Start image push states by wire number: enabled 0, disabled 1, expired 2, not bought 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//开机画面信息推送状态
public enum PB_DcStartImageStatus {
	//版本启用
	@ProtoEnum(0) STATUS_ENABLE,
	//版本未启用
	@ProtoEnum(1) STATUS_DISABLE,
	//版本到期
	@ProtoEnum(2) STATUS_EXPIRE,
	//未购买
	@ProtoEnum(3) STATUS_NOT_BUY,
	
	;
}
