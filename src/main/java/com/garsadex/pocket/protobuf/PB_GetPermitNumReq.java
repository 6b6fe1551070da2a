/*
 * Lists the PB_PmtModule values to ask about, each encoded as one enum entry of repeated tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPermitNumReq extends Message {

	@ProtoField(tag = 1, type = Datatype.ENUM, label = Label.REPEATED)
	public List<PB_PmtModule> modules;

}
