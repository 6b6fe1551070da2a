/*
 * Wire enum whose constants are encoded by their ProtoEnum values, here 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwLocationType {
	@ProtoEnum(0) PW_LOCATION_POINT,//point的定位
	@ProtoEnum(1) PW_LOCATION_WIFI;//wifi的定位
}
