/*
 * Response message holding an INT32 result and a repeated list of nested PB_List entries, each
 * grouping PB_PwClockDetail records under one pid and one sf_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetDayClockStatDetailRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	public static final class PB_List extends Message {
		
		@ProtoField(tag = 1, type = Datatype.INT64)
	    public Long pid;
		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long sf_id;
		@ProtoField(tag = 3, label = Message.Label.REPEATED)
		public List<PB_PwClockDetail> details;
	}
	
	/**
	 * list is on tag 4, and tags 2 and 3 are unused at this level, so the tag number rather than
	 * field order fixes the encoding.
	 */
	@ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<PB_List> list;
}
