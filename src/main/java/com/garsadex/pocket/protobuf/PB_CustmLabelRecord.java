/*
 * Recursive tree node: a PB_CustmLabel plus child records of the same type, so a decoded tree
 * nests as deep as the sender encoded it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmLabelRecord extends Message {

	/**
	 * 父标签
	 */
	@ProtoField(tag = 1)
	public PB_CustmLabel lbl;

	/**
	 * 子标签
	 */
	@ProtoField(label = Message.Label.REPEATED, tag = 2)
	public List<PB_CustmLabelRecord> sub_lbls;

}
