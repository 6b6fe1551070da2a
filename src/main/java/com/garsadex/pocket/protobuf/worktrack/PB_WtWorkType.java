/*
 * Two enum constants mapped to the wire values 0 and 1.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

public enum PB_WtWorkType {

	@ProtoEnum(value = 0)
	WT_BEG_WORK,
	@ProtoEnum(value = 1)
	WT_END_WORK,

}
