package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//物流状态
public enum PB_DcExpStatus {
	
	//在途
	@ProtoEnum(0) EX_STATUS_ON_WAY,
	
	//揽件
	@ProtoEnum(1) EX_STATUS_TAKEN,
	
	//疑难件
	@ProtoEnum(2) EX_STATUS_PUZZLE,
	
	//签收
	@ProtoEnum(3) EX_STATUS_SIGN_IN,
	
	//退签
	@ProtoEnum(4) EX_STATUS_SIGN_OUT,
	
	//派件
	@ProtoEnum(5) EX_STATUS_DISPATCH,
	
	//退回
	@ProtoEnum(6) EX_STATUS_SEND_BACK,
	
	/**
	 * Status values are sent as plain integers, so each number must stay as it is.
	 */
	;
}
