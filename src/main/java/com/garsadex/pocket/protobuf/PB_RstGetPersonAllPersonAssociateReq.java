/*
 * Wire message holding a domain ID, a person ID, a repeated PB_PersonPersonInfo list and one
 * PB_PersonPersonInfoContral, all optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonAllPersonAssociateReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	/** 人 ID */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;
	/**
	 * Tags skip 3, and the tags, not the field order, key the encoding.
	 */
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_PersonPersonInfo> ppis;
	@ProtoField(tag = 5)
	public PB_PersonPersonInfoContral ppic;

}
