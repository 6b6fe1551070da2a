/*
 * Request carrying the PB_Customer records to check, each encoded as a repeated tag-1 submessage.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmImportSimilarCheckReq extends Message {

	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_Customer> custms;

}
