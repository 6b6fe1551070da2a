/*
 * Wire enum whose constants are encoded by their ProtoEnum values, here 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwLookType {
	@ProtoEnum(0) PW_CAN_LOOK,//可以查看的班次
	@ProtoEnum(1) PW_ALL;//指定选中的班次,（返回全部的）
}
