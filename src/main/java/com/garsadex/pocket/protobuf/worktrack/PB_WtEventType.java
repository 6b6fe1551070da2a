package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 事件类型
 * 
 */
public enum PB_WtEventType {

	/**
	 * 手机更换
	 */
	@ProtoEnum(0)
	WT_PHONE_CHANGE,
	/**
	 * 外勤拜访
	 */
	@ProtoEnum(1)
	WT_LEGWORK_VISIT

}
