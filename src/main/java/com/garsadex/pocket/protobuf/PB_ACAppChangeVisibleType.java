/*
 * A Wire enum with ADD, DEL and SET encoded as 1, 2 and 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ACAppChangeVisibleType {

	@ProtoEnum(1)
	ACCVT_ADD,

	@ProtoEnum(2)
	ACCVT_DEL,

	@ProtoEnum(3)
	ACCVT_SET
}
