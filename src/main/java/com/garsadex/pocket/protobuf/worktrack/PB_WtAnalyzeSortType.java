package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 统计分析排序类型
 * 
 */
public enum PB_WtAnalyzeSortType {

	/**
	 * 日期升序
	 */
	@ProtoEnum(0)
	WTA_DATE_ASC,
	/**
	 * 日期降序
	 */
	@ProtoEnum(1)
	WTA_DATE_DESC,
	/**
	 * 离线小时升序
	 */
	@ProtoEnum(2)
	WTA_LOST_HOURS_ASC,
	/**
	 * 离线小时降序
	 */
	@ProtoEnum(3)
	WTA_LOST_HOURS_DESC,
	/**
	 * 移动距离升序
	 */
	@ProtoEnum(4)
	WTA_DISTANCE_DAYS_ASC,
	/**
	 * 移动距离降序
	 */
	@ProtoEnum(5)
	WTA_DISTANCE_DAYS_DESC,
}
