package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.ProtoEnum;

/**
 * 公海轮询类型
 * 
 */
public enum PB_CustmPublicSeaType {

	/**
	 * 仅在管理员的客户中流转
	 */
	@ProtoEnum(0)
	PS_ALLOC_ONLY_MNGER,
	/**
	 * 在所有或者指定员工中流转
	 */
	@ProtoEnum(10)
	PS_ALLOC_ALL
}
