/*
 * Wire enum with values 1 and 2 saying whether the roster check applies.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PrivilegeRecordChkOp {/** 需要检查是否有权限 */
	@ProtoEnum(1)CHECK_BY_ROSTER,//只针对一个权限登记记录单个id时才有效
	@ProtoEnum(2)NO_CHECK_BY_ROSTER
}
