/*
 * A Wire message pairing a 32-bit result code with the 64-bit app id it names.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppAdminBatchManageResult extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long appid;
}
