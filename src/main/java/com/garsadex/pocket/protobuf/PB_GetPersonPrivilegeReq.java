/*
 * Sends an optional pid and a list of PB_PrivilegeRecordVersionInfo entries; the reply has a field
 * of the same name and type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPersonPrivilegeReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_PrivilegeRecordVersionInfo> version_infos;

}
