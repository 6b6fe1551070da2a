/*
 * Each sorted metric has an ASC constant at an even number and its DESC partner at the next odd
 * number, from 0 to 11.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

public enum PB_WtSummarySortType {
	
	@ProtoEnum(0) WTS_NEED_DAYS_ASC, 		// 排序上班天数，升序
	
	@ProtoEnum(1) WTS_NEED_DAYS_DESC,		// 排序上班天数，降序	
	
	@ProtoEnum(2) WTS_NORMAL_DAYS_ASC, 	// 排序正常天数，升序
	
	@ProtoEnum(3) WTS_NORMAL_DAYS_DESC, 	// 排序正常天数，降序	
	
	@ProtoEnum(4) WTS_NOT_FULL_DAYS_ASC, 	// 排序缺勤天数，升序
	
	@ProtoEnum(5) WTS_NOT_FULL_DAYS_DESC, // 排序缺勤天数，降序
	
	@ProtoEnum(6) WTS_LOST_DAYS_ASC, 		// 排序丢失天数，升序
	
	@ProtoEnum(7) WTS_LOST_DAYS_DESC, 	// 排序丢失天数，降序
	
	@ProtoEnum(8) WTS_LOST_HOURS_ASC, 		// 排序丢失时长，升序	
	
	@ProtoEnum(9) WTS_LOST_HOURS_DESC, 	// 排序丢失时长，降序
	
	
	/**
	 * A new metric would take 12 for ASC and 13 for DESC to keep the pairing.
	 */
	@ProtoEnum(10) WTS_DISTANCE_DAYS_ASC,	// 排序走动距离，升序	
	
	@ProtoEnum(11) WTS_DISTANCE_DAYS_DESC,	// 排序走动距离，降序
}
