/*
 * Protobuf enum whose three wire values start at 1, not 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmTsLable {

	@ProtoEnum(1)
	CUSTM_NO_TS,

	@ProtoEnum(2)
	CUSTM_ONE_TS,

	@ProtoEnum(3)
	CUSTM_MULTI_TS
}
