/*
 * Request carrying a repeated list of PB_CustmLftime pairs, one tag-1 submessage each.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmLftimeReq extends Message {

	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_CustmLftime> lftimes;
}
