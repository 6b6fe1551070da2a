/*
 * Proto enum numbered from 1, so SUB_NORMAL has ordinal 0 but encodes on the wire as 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SubBaseType {
	@ProtoEnum(1) SUB_NORMAL,
	@ProtoEnum(2) SUB_REPORTS
}
