/*
 * Response holding an integer result code plus a repeated list of
 * PB_RstGetPersonAllPersonAssociateResult entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonAllPersonAssociateRsp extends Message {

	/**
	 * This is the only code in the response, since the listed entries carry none of their own.
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstGetPersonAllPersonAssociateResult> results;

}
