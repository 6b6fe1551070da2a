/*
 * Wire protobuf response with an int32 result and an embedded PB_OrderCustomSetting, shaped like
 * PB_OrderCustomSettingGetRsp.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomSettingUpdateRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2)
	public PB_OrderCustomSetting setting;

}
