package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * workreport/template 报告类型
 *
 */
public enum PB_Type {


	/**
	 * 日报
	 */
	@ProtoEnum(0)
	DAILY,
	
	/**
	 * 周报
	 */
	@ProtoEnum(1)
	WEEKLY,
	
	/**
	 * 月报
	 */
	@ProtoEnum(2)
	MONTHLY;
}
