/*
 * Wire protobuf message of int32 id, is_system, disable, off_on, data_type and sort_id plus string
 * property_name and data; PB_OrderCustomSetting carries a list of these. The fields are boxed
 * types and can be null, so check before unboxing.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomProperty extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer id;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public String property_name;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer is_system;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer disable;

	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer off_on;

	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer data_type;

	@ProtoField(tag = 7, type = Datatype.STRING)
	public String data;

	@ProtoField(tag = 8, type = Datatype.INT32)
	public Integer sort_id;

}
