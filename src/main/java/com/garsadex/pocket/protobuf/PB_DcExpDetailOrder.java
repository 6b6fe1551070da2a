package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//物流详情 排序类型
public enum PB_DcExpDetailOrder {
	
	//降序 最新的在前
	@ProtoEnum(0) EX_DETAIL_ORDER_DESC,
	
	//升序 最新的在后
	@ProtoEnum(1) EX_DETAIL_ORDER_ASC,
	
	/**
	 * Wire value 0 is descending, which matches the request's stated default.
	 */
	;
}
