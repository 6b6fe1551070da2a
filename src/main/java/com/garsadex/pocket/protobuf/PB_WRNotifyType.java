/*
 * Enum whose @ProtoEnum numbers 0 to 2 are the values sent on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WRNotifyType {
	@ProtoEnum(0)unreply,	 //未回复
    @ProtoEnum(1)replyed,	 //已回复
    @ProtoEnum(2)all;
}
