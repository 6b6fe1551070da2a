/*
 * Response holding an overall result code and a list of PB_RstGetPersonPersonInfoResult, each
 * entry with its own result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonPersonInfoRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstGetPersonPersonInfoResult> results;

}
