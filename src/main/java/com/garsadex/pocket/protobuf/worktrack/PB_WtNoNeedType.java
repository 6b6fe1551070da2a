package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 无定位需求时类型
 *
 */
public enum PB_WtNoNeedType {

	/**
	 * 即日无需求
	 */
	@ProtoEnum(1)
	WTN_NOW,
	/**
	 * 本天无定位需求
	 */
	@ProtoEnum(2)
	WTN_TODAY;
}
