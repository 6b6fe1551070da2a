package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 轨迹查询类型
 * 
 */
public enum PB_WtAnalyzeSearchType {

	/**
	 * 按照名称搜索
	 */
	@ProtoEnum(0)
	WTS_NAME_TYPE,
	/**
	 * 按照手机型号搜索
	 */
	@ProtoEnum(1)
	WTS_PHONE_TYPE,
	/**
	 * 按照应用搜索
	 */
	@ProtoEnum(2)
	WTS_APP_TYPE

}
