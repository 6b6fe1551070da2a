/*
 * Enum of three operations, numbered 0 to 2 on the wire, carried by PB_GetPersonPrivilegeRsp.op.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_GetPersonPrivilegeOp {
	@ProtoEnum(0) UPDATE_PRIVILEGE,
	@ProtoEnum(1) KEEP_PRIVILEGE,
	@ProtoEnum(2) CLEAR_PRIVILEGE;
}
