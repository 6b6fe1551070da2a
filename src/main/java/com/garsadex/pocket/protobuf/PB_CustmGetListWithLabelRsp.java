/*
 * Reply with a result code, a total, updated PB_Customer records and three INT64 id lists: dels,
 * real_dels and not_in_pages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmGetListWithLabelRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer total;

	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> dels;

	/**
	 * Tag 7 is declared before tag 4; encoding is keyed by tag, so the order of declaration does
	 * not change the bytes.
	 */
	@ProtoField(tag = 7, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> real_dels;

	@ProtoField(tag = 4, label = Message.Label.REPEATED)
	public List<PB_Customer> updates;

	@ProtoField(tag = 6, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> not_in_pages;

}
