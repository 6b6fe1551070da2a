/*
 * Request listing record IDs to enable, with no company or operator ID.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeRecordEnableReq extends Message {
	@ProtoField(label = Message.Label.REPEATED, tag =  1, type = Message.Datatype.INT64)
	public List<Long> ids;

}
