/*
 * Overall result code plus a PB_RstModifyPersonResult list, each entry holding its own code,
 * version and person.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstModifyPersonsRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstModifyPersonResult> results;

}
