/*
 * Returns a result code, lists of PB_Legwork and PB_CusTalk entries, and ctype; placing label
 * before tag in the annotations changes nothing.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPersonalFollowUpsRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_Legwork> legworks;

	@ProtoField(label = Label.REPEATED, tag = 3)
	public List<PB_CusTalk> talks;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer ctype;

}
