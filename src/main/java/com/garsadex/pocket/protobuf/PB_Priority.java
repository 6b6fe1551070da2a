/*
 * Wire enum with two levels; its wire values start at 1, not 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_Priority {
	@ProtoEnum(1) GENERAL, // 普通
	@ProtoEnum(2) PRIORITY // 特权
}
