/*
 * A Wire enum with ACAFR_NOT_USED encoded as 0 and ACAFR_ALL as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ACAppFindRange {

	@ProtoEnum(0)
	ACAFR_NOT_USED,

	@ProtoEnum(1)
	ACAFR_ALL
}
