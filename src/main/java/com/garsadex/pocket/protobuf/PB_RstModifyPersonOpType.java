/*
 * Two modify scopes numbered 1 and 2; no constant maps to 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RstModifyPersonOpType {

	/** 修改部分 */
	@ProtoEnum(1)
	RMPOT_SET_PART,
	/** 修改全部 */
	@ProtoEnum(2)
	RMPOT_SET_ALL

}
