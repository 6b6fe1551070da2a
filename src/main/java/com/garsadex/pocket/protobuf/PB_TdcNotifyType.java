package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * TDC通知类型
 * 
 *
 */
public enum PB_TdcNotifyType {

	/**
	 * 超时
	 */
	@ProtoEnum(0)
	TNT_TIMEOUT,
	/**
	 * 登陆信息，登陆权限依赖
	 */
	@ProtoEnum(1)
	TNT_LOGIN;
}
