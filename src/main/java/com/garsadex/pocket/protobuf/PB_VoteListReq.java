/*
 * Wire request whose only field is a REQUIRED PB_GetType enum under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteListReq extends Message {

	@ProtoField(label = Label.REQUIRED, type = Datatype.ENUM, tag = 1)
	public PB_GetType get_type;
}
