/*
 * Request carrying only a repeated list of PB_Subscription entries under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubGetRecordsReq extends Message {
	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_Subscription> subs;
}
