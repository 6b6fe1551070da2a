/*
 * Wire protobuf message holding an int32 snumber_setting, a repeated PB_OrderCustomProperty list
 * and an int32 version; the setting get response and both update messages embed it.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCustomSetting extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer snumber_setting;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_OrderCustomProperty> custom_propertys;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer version;

}
