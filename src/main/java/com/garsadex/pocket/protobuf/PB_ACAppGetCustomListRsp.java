/*
 * A Wire response with a 32-bit result code and a repeated list of PB_ACApp messages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppGetCustomListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_ACApp> apps;
}
