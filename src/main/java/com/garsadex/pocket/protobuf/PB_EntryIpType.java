/*
 * Entry address type enum in which PBEIT_SECOND encodes as 0 and PBEIT_MASTER as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_EntryIpType {

	@ProtoEnum(0)
	PBEIT_SECOND,
	
	@ProtoEnum(1)
	PBEIT_MASTER
	
}
