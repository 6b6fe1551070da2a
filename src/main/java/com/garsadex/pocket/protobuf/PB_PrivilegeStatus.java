/*
 * Wire enum for record status: enabled is 0 and disabled is 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PrivilegeStatus {
	@ProtoEnum(0)ENABLE, // 有效
	@ProtoEnum(1)DISABLE // 无效
}
