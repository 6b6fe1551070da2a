/*
 * Import modes keyed 0 and 1; the op field of PB_RstImportPersonReq uses this type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RstImportPersonType {

	/** 只是发现相同手机号用户并通知 */
	@ProtoEnum(0)
	RIPT_NOTICE,
	/** 发现则直接覆盖现有人员 */
	@ProtoEnum(1)
	RIPT_OVERWRITE

}
