/*
 * Proto enum whose three constants encode as wire values 0, 1 and 2, matching their ordinals.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_Status {
	@ProtoEnum(0) UNREAD, @ProtoEnum(1) READ, @ProtoEnum(2) ADDED
}
