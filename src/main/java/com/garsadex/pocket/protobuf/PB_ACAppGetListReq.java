/*
 * A Wire request with repeated PB_ACApp entries, an unsigned 32-bit cdt and a client_version
 * string; no field is required.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppGetListReq extends Message {

	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_ACApp> apps;

	@ProtoField(tag = 2, type = Datatype.UINT32)
	public Integer cdt;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String client_version;
}
