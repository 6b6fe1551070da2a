/*
 * Holds a domain ID, a PB_PersonPersonInfo list and one PB_PersonPersonInfoContral; its fields and
 * tags match PB_RstGetPersonPersonInfoReq exactly.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstModifyPersonPersonInfoReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_PersonPersonInfo> ppis;
	@ProtoField(tag = 3)
	public PB_PersonPersonInfoContral ppic;

}
