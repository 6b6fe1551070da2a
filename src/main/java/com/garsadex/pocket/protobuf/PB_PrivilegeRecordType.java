/*
 * Wire enum choosing which records to return, with values 0 to 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PrivilegeRecordType {
	@ProtoEnum(0)RECORD_HAS_PRIVILEGE, // 拥有权限的记录
	@ProtoEnum(1)RECORD_NONE_PRIVILEGE, // 未拥有权限的记录
	@ProtoEnum(2)ALL_RECORD // 所有记录
}
