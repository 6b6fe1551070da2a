/*
 * Record-list request: a repeated list of PB_Subscription entries, plus an int32 flag, an int32
 * type and a client version string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubGetRecordListReq extends Message {

	/**
	 * In protobuf an empty repeated field and an absent one encode the same way, as zero entries.
	 */
	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_Subscription> subs;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer flag;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer type;

	@ProtoField(tag = 4, type = Datatype.STRING)
	public String cli_ver;
}
