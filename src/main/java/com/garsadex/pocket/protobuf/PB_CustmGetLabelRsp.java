/*
 * Reply pairing an INT32 result with a PB_CustmLabelDoc label tree, null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetLabelRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2)
	public PB_CustmLabelDoc lbl_doc;

}
