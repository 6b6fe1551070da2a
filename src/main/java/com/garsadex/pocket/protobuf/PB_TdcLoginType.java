package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 重定向登录类型
 *
 */
public enum PB_TdcLoginType {

	/**
	 * 电脑登录的网页权限
	 */
	@ProtoEnum(0)
	TLT_WEB,

	/**
	 * 电脑打卡专用网页
	 */
	@ProtoEnum(1)
	TLT_WEB_CONTRAL;
}
