package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//产品状态 枚举
public enum PB_DcSearchStatus {
    //未购买
	@ProtoEnum(0) STATUS_NOT_PURCHASED,
    //购买
	@ProtoEnum(1) STATUS_PURCHASED,
    /**
     * Wire value 0 means not purchased, 1 means purchased.
     */
    ;
}
