package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 收藏列表操作类型
 * 
 */
public enum PB_RstFavChangeType {

	/** 增加 */
	@ProtoEnum(1)
	RFCT_ADD,
	/** 删除 */
	@ProtoEnum(2)
	RFCT_DEL,
}
