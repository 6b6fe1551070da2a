/*
 * Proto enum numbered from 1, so SUB_DELETE has ordinal 3 but wire value 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 订阅状态
 */
public enum PB_SubscriptionStatus {
	@ProtoEnum(1) SUB, @ProtoEnum(2) UNSUB, @ProtoEnum(3) LIMIT, @ProtoEnum(4) SUB_DELETE
}
