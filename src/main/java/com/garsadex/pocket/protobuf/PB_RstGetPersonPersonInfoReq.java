/*
 * Same shape as PB_RstGetPersonGroupInfoReq, but for person-to-person info: a domain ID, a
 * PB_PersonPersonInfo list and a PB_PersonPersonInfoContral.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonPersonInfoReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_PersonPersonInfo> ppis;
	@ProtoField(tag = 3)
	public PB_PersonPersonInfoContral ppic;

}
