/*
 * Courier code enum; so far its only constant is numbered 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//物流公司代码
public enum PB_DcExpCompanyCode {
	//顺丰
	@ProtoEnum(0) COMPANY_CODE_SHUNFENG,
	
	;
}
