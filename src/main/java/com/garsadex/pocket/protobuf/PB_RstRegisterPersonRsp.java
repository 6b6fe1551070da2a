/*
 * Overall result code plus detail_result, a list of PB_RstRegisterPersonResult giving each
 * account's status.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstRegisterPersonRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstRegisterPersonResult> detail_result;

}
