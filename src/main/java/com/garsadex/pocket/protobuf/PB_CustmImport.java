/*
 * One import entry: a PB_Customer at tag 1 and a repeated INT64 list of similar_cids at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmImport extends Message {

	@ProtoField(tag = 1)
	public PB_Customer custm;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.INT64, tag = 3)
	public List<Long> similar_cids;
}
