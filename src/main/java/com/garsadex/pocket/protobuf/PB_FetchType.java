/*
 * Fetch type enum in which REMIND_INFO encodes as 0 and REMIND_VERSION as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_FetchType {

	@ProtoEnum(0)
	REMIND_INFO,
	
	@ProtoEnum(1)
	REMIND_VERSION
}
