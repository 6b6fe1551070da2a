/*
 * Wire protobuf request sending a single PB_OrderCustomSetting on tag 1.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomSettingUpdateReq extends Message
{

	@ProtoField(tag = 1)
	public PB_OrderCustomSetting setting;

}
