/*
 * Contact gender with wire values 0 unknown, 1 male and 2 female.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ContGender {
	

	// 0：未知
	@ProtoEnum(0) CG_UNKNOWN , 
	// 1：男
	@ProtoEnum(1) CG_MALE , 
	// 2：女
	@ProtoEnum(2) CG_FEMALE ,
	


	;
}
