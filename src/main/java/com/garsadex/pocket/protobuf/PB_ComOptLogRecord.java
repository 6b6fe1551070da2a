/*
 * A single operation-log record: a required id, a srv_id, the operator as a nested
 * PB_ComOptPerson, a time, a list of PB_ComOptLogInfo details and a note.
 * PB_ComGetOptLogListRsp.records holds records of this type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ComOptLogRecord extends Message
{
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long id;
	
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long srv_id;
	
	/**
	 * No type is given, so Wire's default nested-message datatype applies, taken from the field's
	 * class.
	 */
	@ProtoField(tag = 3)
	public PB_ComOptPerson opt_person;
	
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long opt_time;
	
	@ProtoField(tag = 5, label = Label.REPEATED)
	public List<PB_ComOptLogInfo> opt_logs;
	
	@ProtoField(tag = 6, type = Datatype.STRING)
	public String note;
}
