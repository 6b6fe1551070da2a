/*
 * Four operation kinds numbered 1 to 4; no constant maps to 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RstOpType {

	@ProtoEnum(1)
	ROT_CREATE,

	@ProtoEnum(2)
	ROT_UPDATE,

	@ProtoEnum(3)
	ROT_DELETE,

	@ProtoEnum(4)
	ROT_NOCHANGE

}
