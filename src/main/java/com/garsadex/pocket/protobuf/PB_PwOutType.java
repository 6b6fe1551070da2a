/*
 * Wire enum; PW_OUT_OTHER is encoded as 10, not as its ordinal 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwOutType {
	@ProtoEnum(0) PW_OUT_BUSINESS_TRAVEL,//出差
	@ProtoEnum(1) PW_OUT_FIELD_PERSONNEL,//外勤
	@ProtoEnum(10) PW_OUT_OTHER;
}
