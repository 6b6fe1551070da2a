/*
 * Wire enum sent as its @ProtoEnum numbers, FORWARD as 0 and BACKWARD as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ImSyncGroupType
{

	@ProtoEnum(0) FORWARD,		// 向前
	@ProtoEnum(1) BACKWARD		// 向后
}
