/*
 * Permit record holding an ID, an integer type, single and listed person and group IDs, and two
 * INT64 time fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstPermit extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long id;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer type;
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long pid;
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long gid;
	@ProtoField(tag = 5, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> gids;
	@ProtoField(tag = 6, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> pids;
	/**
	 * Tags jump from 6 to 10; keep them fixed, since the tags key the encoding.
	 */
	@ProtoField(tag = 10, type = Datatype.INT64)
	public Long create_time;
	@ProtoField(tag = 11, type = Datatype.INT64)
	public Long moidfy_time;

}
