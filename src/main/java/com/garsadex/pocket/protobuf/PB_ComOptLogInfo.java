/*
 * One change entry inside a log record: an integer type, a member name, lists of old and new
 * string values, and a reason.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ComOptLogInfo extends Message 
{
	/**
	 * Tags in this message start at 4, so a peer must use 4 through 8 for these fields.
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer type;
	
	@ProtoField(tag = 5, type = Datatype.STRING)
	public String member_name;
	
	/**
	 * Both value lists are repeated STRING fields, so each may hold zero or more entries.
	 */
	@ProtoField(tag = 6, label = Label.REPEATED, type = Datatype.STRING)
	public List<String> org_value;
	
	@ProtoField(tag = 7, label = Label.REPEATED, type = Datatype.STRING)
	public List<String> dest_value;
	
	@ProtoField(tag = 8, type = Datatype.STRING)
	public String reason;
}
