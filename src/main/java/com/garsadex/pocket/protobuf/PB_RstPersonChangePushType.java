/*
 * Change types 1 and 2, used by PB_RstPersonChangePush; no constant maps to 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RstPersonChangePushType {

	/** 修改 */
	@ProtoEnum(1)
	PRPCPT_MODIFY,
	/** 删除 */
	@ProtoEnum(2)
	PRPCPT_DELETE

}
