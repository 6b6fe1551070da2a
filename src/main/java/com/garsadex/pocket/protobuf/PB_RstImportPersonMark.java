/*
 * Import mark values 0 to 2 as Wire enum constants; the ProtoEnum numbers, not the declaration
 * order, are what go on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RstImportPersonMark {

	/** 正常操作 */
	@ProtoEnum(0)
	RIPM_NORMAL,
	/** 来自于操作中 */
	@ProtoEnum(1)
	RIPM_FROM_OPRT,
	/** 直接存入 */
	@ProtoEnum(2)
	RIPM_MORE_OVER

}
