/*
 * Overall result code plus a PB_RstModifyPersonGroupInfoResult list, each entry keeping its own
 * code and version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstModifyPersonGroupInfoRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstModifyPersonGroupInfoResult> results;

}
