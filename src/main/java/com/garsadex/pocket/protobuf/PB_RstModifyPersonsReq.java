/*
 * Batch person modify message holding a domain ID, a PB_Person list, one PB_PersonContral and a
 * list of INT64 transfer IDs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstModifyPersonsReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Person> persons;
	@ProtoField(tag = 3)
	public PB_PersonContral pc;
	/**
	 * A separate list of Long IDs; nothing in this message links each one to a given PB_Person
	 * entry.
	 */
	@ProtoField(tag = 4, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> transfers;

}
