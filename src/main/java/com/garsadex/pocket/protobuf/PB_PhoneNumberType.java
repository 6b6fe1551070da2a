package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Wire enum splitting numbers into office (0) and non-office (1).
 */
public enum PB_PhoneNumberType {
	/**办公电话**/
	@ProtoEnum(0)PNT_WORK,
	/**非办公电话**/
	@ProtoEnum(1)PNT_NWORK
}
