/*
 * Purchase state enum: 0 means not bought, 1 means bought.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//产品状态
public enum PB_DcGetProductStatus {
	
	//没有购买
	@ProtoEnum(0) NOT_BUY,
    //已购买
    @ProtoEnum(1) BUYED,

    ;
}
