/*
 * Registration message holding a required domain ID, the domain's name, its creator's name and a
 * PB_RegisterInfo list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstRegisterPersonReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long did;
	/** 域的名称 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String domain_name;
	/** 域创建者的姓名 */
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String admin_name;
	/**
	 * These are answered in PB_RstRegisterPersonRsp by detail_result, a list of per-account
	 * statuses.
	 */
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_RegisterInfo> persons;

}
