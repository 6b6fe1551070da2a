/*
 * Proto enum with wire values 0 and 1; PB_SubscriptionSpaceType has the same constants and
 * numbers.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 消息推送空间时限
 */
public enum PB_SubscriptionSpaceTye {
	@ProtoEnum(0) SUB_IMMEDIATELY, @ProtoEnum(1) SUB_EVERY_DAY
}
