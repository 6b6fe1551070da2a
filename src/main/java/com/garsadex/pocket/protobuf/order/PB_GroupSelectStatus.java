package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

// 组织选择的三种的选中状态
public enum PB_GroupSelectStatus {
	// 组织没有被设置
	@ProtoEnum(0) GROUP_NOT_SELECT,
	// 组织被设置
	@ProtoEnum(2) GROUP_SELECT,
	// 子组织被设置
	@ProtoEnum(3) CHILD_GROUP_SELECT
}
