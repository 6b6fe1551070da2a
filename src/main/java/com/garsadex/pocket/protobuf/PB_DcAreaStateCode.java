/*
 * Maps the country code enum to its wire number; CHINA is sent as 86.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//国家代码
public enum PB_DcAreaStateCode {
	//中国
	@ProtoEnum(86) CHINA,
	;
}
