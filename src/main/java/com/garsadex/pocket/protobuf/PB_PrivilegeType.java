package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

// 特权类型
public enum PB_PrivilegeType {
	/**
	 * Tag values are on the wire; keep them stable.
	 */
	@ProtoEnum(0) CHARACTER, // 角色类别特权
	@ProtoEnum(1) SERVICE, // 服务特权
	@ProtoEnum(2) PERSONAL // 个人特权
}
