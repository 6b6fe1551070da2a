/*
 * Wire enum for availability: valid is 1 and invalid is 2, with no 0 value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PrivilegeAvail {
	@ProtoEnum(1)PA_AVAIL, // 有效
	@ProtoEnum(2)PA_FORBIDEN // 无效

}
