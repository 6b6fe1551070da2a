package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.ProtoEnum;

/**
 * 公海客户移动类型
 * 
 */
public enum PB_CustmPublicSeaMoveType {

	/**
	 * 移入到另一个公海
	 */
	@ProtoEnum(0)
	PS_MOVE_TO_ANOTHER_SEA,
	/**
	 * 移入到原来的公海
	 */
	@ProtoEnum(1)
	PS_MOVE_TO_ORIGIN_SEA,
	/**
	 * 移入到另一个人
	 */
	@ProtoEnum(2)
	PS_MOVE_TO_ANOTHER_PEOPLE
}
