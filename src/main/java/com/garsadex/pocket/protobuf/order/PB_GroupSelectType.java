/*
 * Wire enum whose numbers start at 1, so no constant maps to 0.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

// 功能类型枚举
public enum PB_GroupSelectType {
	@ProtoEnum(1) ORDER_GROUP_SELECT,
	@ProtoEnum(2) RP_GROUP_SELECT,
	@ProtoEnum(3) REFUND_GROUP_SELECT
}
