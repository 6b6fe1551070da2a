/*
 * A Wire protobuf enum mapping the three coupon states to wire values 1, 2 and 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum CouponsStatus {

	@ProtoEnum(1)
	SHARE,

	@ProtoEnum(2)
	COMPLETE,

	@ProtoEnum(3)
	ACQUIRED
}
