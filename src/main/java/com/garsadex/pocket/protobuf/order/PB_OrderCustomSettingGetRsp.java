/*
 * Wire protobuf response pairing an int32 result with one embedded PB_OrderCustomSetting message
 * on tag 2.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomSettingGetRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2)
	public PB_OrderCustomSetting setting;

}
