/*
 * Wraps an overall integer result code with a repeated list of PB_RstGetPersonGroupInfoResult, and
 * each entry carries its own code too.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonGroupInfoRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstGetPersonGroupInfoResult> results;

}
