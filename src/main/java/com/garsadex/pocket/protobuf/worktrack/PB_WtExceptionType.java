package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 异常类型
 * 
 */
public enum PB_WtExceptionType {

	/**
	 * 手机应用关闭
	 */
	@ProtoEnum(0)
	WTE_APP_CLOSE,
	/**
	 * 手机上传关闭
	 */
	@ProtoEnum(1)
	WTE_UPLOAD_LOCATION_OFF,
	/**
	 * 环境异常
	 */
	@ProtoEnum(2)
	WTE_ENV_FAILED,
	/**
	 * 定位失败
	 */
	@ProtoEnum(3)
	WTE_LOCALTION_FAILED

}
