/*
 * A Wire enum with ADD, UPDATE and DEL encoded as 1, 2 and 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ACAppGetListType {

	@ProtoEnum(1)
	PBAAGLT_ADD,

	@ProtoEnum(2)
	PBAAGLT_UPDATE,

	@ProtoEnum(3)
	PBAAGLT_DEL
}
