/*
 * Response message with an INT32 result, an INT32 all_look, an INT32 ended, and a repeated list of
 * nested PB_List entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetICanLookRsp extends Message {

	/**
	 * Nested entry pairing one PB_PwBase in bs with an INT32 islook value.
	 */
	public static final class PB_List extends Message {
		
		@ProtoField(tag = 1)
		public PB_PwBase bs;
		@ProtoField(tag = 2, type = Datatype.INT32)
	    public Integer islook;
	}
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer all_look;
	@ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_List> list;
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer ended;
}
