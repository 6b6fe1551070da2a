/*
 * Proto enum of two constants whose wire values, 0 and 1, match their ordinals.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 消息推送空间时限
 */
public enum PB_SubscriptionSpaceType {
	@ProtoEnum(0) SUB_IMMEDIATELY, @ProtoEnum(1) SUB_EVERY_DAY
}
